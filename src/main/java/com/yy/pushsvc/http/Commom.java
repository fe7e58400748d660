/*
 * Helpers shared by the HTTP code: connection timeouts, HttpDNS lookup of a host's IPs, and TLS
 * name checks. The name checks are used when a request goes to a raw IP instead of a host name.
 * verifyIp takes the peer's leaf certificate and gets its DNS subject-alt-names through
 * getSubjectAltNames. It then tests each name with verifyHostname against a fixed set of push
 * hosts, and succeeds if any pair matches.
 */
package com.yy.pushsvc.http;

import com.yy.gslbsdk.HttpDnsService;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

class Commom
{
    /**
     * Milliseconds, used by PushHttpConn for setConnectTimeout and setReadTimeout.
     */
    public static final int CONNECT_TIMEOUT_LONG = 10000;
    public static final int READ_TIMEOUT_LONG = 30000;
    private static final Pattern VERIFY_AS_IP_ADDRESS = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");
    /**
     * The X.509 GeneralName type for dNSName entries.
     */
    private static final int ALT_DNS_NAME = 2;

    public static HashSet<String> getHostIps(String host)
    {
        // When the HttpDNS service is unavailable, the set stays empty and callers fall back to
        // the plain host name.
        HttpDnsService httpDnsService = HttpDnsService.getService();
        HashSet<String> ips = new HashSet<String>();
        if (httpDnsService != null)
        {
            // A HashSet keeps no order, so callers that take the first element get an arbitrary
            // one of the returned IPs.
            ips.addAll(Arrays.asList(httpDnsService.getIpsByHost(host).ips));
        }
        return ips;
    }

    /**
     * Returns the subject alternative names of the given type found in this certificate.
     */
    private static List<String> getSubjectAltNames(X509Certificate certificate, int type)
    {
        List<String> result = new ArrayList<String>();
        try
        {
            Collection<List<?>> subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null)
            {
                return Collections.emptyList();
            }
            for (List<?> entry : subjectAltNames)
            {
                // Each entry is a [type, value] pair; short or null entries are skipped rather
                // than failing the whole list.
                if (entry == null || entry.size() < 2)
                {
                    continue;
                }
                Integer altNameType = (Integer) entry.get(0);
                if (altNameType == null)
                {
                    continue;
                }
                if (altNameType == type)
                {
                	String altName = (String) entry.get(1);
                    if (altName != null)
                    {
                        result.add(altName);
                   
                    }
                }
            }
            return result;
        }
        catch (CertificateParsingException e)
        {
            // A certificate whose extension can't be parsed yields no names, which makes verifyIp
            // fail.
            return Collections.emptyList();
        }
    }

    public static boolean verifyAsIpAddress(String host)
    {
        return VERIFY_AS_IP_ADDRESS.matcher(host).matches();
    }

    /**
     * Both arguments get a trailing dot so that "a.example" and "a.example." compare equal. Only
     * the pattern is lowercased. A leading "*." wildcard may stand for exactly one leading label.
     */
    public static boolean verifyHostname(String hostname, String pattern)
    {
        // Basic sanity checks
        if ((hostname == null) || (hostname.length() == 0) || (hostname.startsWith(".")) || (hostname.endsWith(".."))
                || (pattern == null) || (pattern.length() == 0) || (pattern.startsWith(".")) || (pattern.endsWith("..")))
        {
            return false;
        }
        if (!hostname.endsWith("."))
        {
            hostname += '.';
        }
        if (!pattern.endsWith("."))
        {
            pattern += '.';
        }

        pattern = pattern.toLowerCase(Locale.US);
        if (!pattern.contains("*"))
        {
            // Not a wildcard pattern -> exact match
            return hostname.equals(pattern);
        }

        // Only a single leading "*." wildcard is supported
        if ((!pattern.startsWith("*.")) || (pattern.indexOf('*', 1) != -1))
        {
            return false;
        }
        if (hostname.length() < pattern.length())
        {
            return false;
        }
        // A bare "*." would match any single-label name, so it is refused.
        if ("*.".equals(pattern))
        {
            return false;
        }

        // Wildcard matches exactly one component in hostname
        String suffix = pattern.substring(1);
        if (!hostname.endsWith(suffix))
        {
            return false;
        }
        // Trace: hostname "a.push-api.example." with pattern "*.push-api.example." gives suffix
        // ".push-api.example." and start index 1. lastIndexOf('.', 0) is -1, so it matches. With
        // "a.b.push-api.example." the start is 3 and a dot is found at 1, so it does not match.
        int suffixStartIndexInHostname = hostname.length() - suffix.length();

        if (suffixStartIndexInHostname <= 0)
        {
            return true;
        }
        int lastDotIndex = hostname.lastIndexOf('.', suffixStartIndexInHostname - 1);
        if (lastDotIndex != -1)
        {
            // Wildcard does not match multiple components
            return false;
        }
        return true;
    }

    /**
     * The fixed push host names are passed as the hostname and each certificate name as the
     * pattern. A wildcard certificate name can therefore cover one of these hosts. Any
     * SSLException, such as an unverified peer, returns false.
     */
    public static boolean verifyIp(SSLSession sslSession)
    {
        try
        {
            Certificate[] certs = sslSession.getPeerCertificates();
            // Index 0 of the peer chain is the server's own certificate.
            X509Certificate x509 = (X509Certificate) certs[0];
            // We can be sure about the type.
            List<String> subjectAltNames = getSubjectAltNames(x509, ALT_DNS_NAME);
            for (String subjectAltName : subjectAltNames)
            {
                if (verifyHostname("push-api.example", subjectAltName) ||
                		verifyHostname("push-api-oversea.example", subjectAltName) ||
                		verifyHostname("push-api1.example", subjectAltName) ||
                		verifyHostname("push-clink.example", subjectAltName) ||
                		verifyHostname("test-push.example", subjectAltName))
                    return true;
            }
        }
        catch (SSLException e)
        {
            // Something bad happened with peer certificate.
        }

        return false;
    }
}
