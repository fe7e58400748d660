/*
 * Sends the GET or POST described by a PushHttpReq and returns the outcome as a PushHttpResp. Both
 * methods resolve the host through Commom.getHostIps and put an IP in the URL when one is known,
 * while the Host header keeps the original name. For HTTPS they install a TLS context and hostname
 * check through trustHostsRelease before connecting. Both are static synchronized on the class, so
 * only one request runs at a time. Neither method throws: errors become status -1 with the
 * exception text.
 */
package com.yy.pushsvc.http;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

class PushHttpConn
{

    /**
     * Uses the platform's default trust store, which is what passing a null KeyStore to the
     * factory selects. When the URL host is an IP literal, the default verifier cannot match it
     * against the certificate, so Commom.verifyIp checks the certificate for the known push hosts
     * instead. Other hosts use the default verifier. On failure the connection keeps its default
     * socket factory and verifier.
     */
    private static void trustHostsRelease(HttpsURLConnection httpsConn)
    {   		
        try
        {
        	PushLog.log(TAG, ".trustHostsRelease");
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);

            sslContext.init(null, factory.getTrustManagers(), new SecureRandom());
            httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
            httpsConn.setHostnameVerifier(new HostnameVerifier()
            {
                @Override
                public boolean verify(String hostname, SSLSession sslSession)
                {
                    if (Commom.verifyAsIpAddress(hostname))
                    {
                        return Commom.verifyIp(sslSession);
                    }
                    else
                    {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                    }
                }
            });
        }
        catch (Exception e)
        {
            PushLog.log(TAG, CommonUtils2.concatWithException("- trustHostsRelease: ", e));
        }
    }


    private static final String TAG = "PushHttpConn";

    /**
     * The post flag is not read; this always sends a GET.
     */
    public static synchronized PushHttpResp getUseSystem(boolean post, PushHttpReq req)
    {
    	HttpURLConnection httpConn = null;
    	InputStream ins = null;
    	
        try
        {
            boolean isHttpProtocol = (req.protocol == PushHttpReq.HttpProtocol.HTTP);

            HashSet<String> ips = Commom.getHostIps(req.host);
            String url = isHttpProtocol ? ("http://" + (ips.isEmpty() ? req.host : ips.iterator().next()) + req.path) 
            		: ("https://" + (ips.isEmpty() ? req.host : ips.iterator().next()) + req.path);
            
            if (!req.params.isEmpty())
            {
                url += "?";
                for (Map.Entry<String, String> param : req.params.entrySet())
                {
                    url += param.getKey() + "=" + param.getValue() + "&";
                }
                // Removes the trailing '&' left by the loop, so {a=1} yields "?a=1".
                url = url.substring(0, url.length() - 1);
            }
            URL getUrl = new URL(url);
            
        	if (isHttpProtocol)
            {
            	httpConn = (HttpURLConnection) getUrl.openConnection();
            }
            else
            {
            	httpConn = (HttpsURLConnection) getUrl.openConnection();
            	trustHostsRelease((HttpsURLConnection)httpConn);
            }

        	httpConn.setRequestMethod("GET");
        	httpConn.setConnectTimeout(Commom.CONNECT_TIMEOUT_LONG);    
        	httpConn.setReadTimeout(Commom.READ_TIMEOUT_LONG);
        	httpConn.setUseCaches(false);
        	httpConn.setRequestProperty("Charset", "UTF-8");
        	httpConn.setRequestProperty("Content-type", "application/json");
        	// The URL may carry an IP, so the original host name is sent here for the server's
        	// virtual-host routing.
        	httpConn.setRequestProperty("host", req.host);
        	httpConn.setRequestProperty("User-Agent","HttpUrlConnection/Android");
        	httpConn.connect();

        	int statusCode = httpConn.getResponseCode();
        	PushLog.log(TAG, " get statusCode:" + statusCode);

        	// Only 200 counts as success and carries the body. Any other code returns the server's
        	// status message as the result.
        	if(statusCode==HttpURLConnection.HTTP_OK){
        		ins = httpConn.getInputStream();
        		String result = StringUtil.inStream2String(ins);
        		return new PushHttpResp(statusCode, true, result);
        	}
        	else
        		return new PushHttpResp(statusCode, false, httpConn.getResponseMessage());
        }
        catch (Throwable e)
        {
            PushLog.log(TAG, "get exception:" + e.toString());
            return new PushHttpResp(-1, false, "GetException:" + e.toString());
        }
        finally{
        	// Runs on every path, including the early returns. The stream is closed after
        	// disconnect.
        	if(httpConn != null)
        		httpConn.disconnect();
        	
        	if(ins != null)
				try {
					ins.close();
				} catch (Throwable e) {
					PushLog.log(TAG, "default get ins close failed!");
				}
        }
    }

    /**
     * The incrIndex flag is not read. The body is req.content encoded as UTF-8 and sent as form
     * data.
     */
    public static synchronized PushHttpResp postUseSystem(boolean incrIndex, PushHttpReq req)
    {
    	HttpURLConnection httpConn = null;
    	InputStream ins = null;
    	
        try
        {
        	HashSet<String> ips = Commom.getHostIps(req.host);
            String host = ips.isEmpty() ? req.host : ips.iterator().next();

            // The query always starts with the trace id. For example, traceId "t" with params
            // {k=v} gives "?traceid=t&k=v".
            StringBuilder params = new StringBuilder("?traceid=" + req.traceId);
            for (Map.Entry<String, String> entry : req.params.entrySet())
            {
                params.append("&" + entry.getKey() + "=");
                params.append(entry.getValue());
            }

            URL postUrl = null;
           
            if (req.protocol == PushHttpReq.HttpProtocol.HTTP)
            {
            	String url = "http://" + host + req.path + params.toString();
            	postUrl = new URL(url);
                httpConn = (HttpURLConnection) postUrl.openConnection();
            }
            else
            {
            	String url = "https://" + host + req.path + params.toString();
            	postUrl = new URL(url);
                httpConn = (HttpsURLConnection) postUrl.openConnection();
                trustHostsRelease((HttpsURLConnection) httpConn);
            }

        	httpConn.setRequestMethod("POST");
        	httpConn.setConnectTimeout(Commom.CONNECT_TIMEOUT_LONG);    
        	httpConn.setReadTimeout(Commom.READ_TIMEOUT_LONG);
        	httpConn.setDoOutput(true);
        	httpConn.setUseCaches(false);  
        	// The original host name is kept for routing, and the trace id goes both in the query
        	// and in this header.
        	httpConn.setRequestProperty("host", req.host);
            httpConn.setRequestProperty("X-traceid", req.traceId);  
        	httpConn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");  
        	httpConn.setRequestProperty("User-Agent","HttpUrlConnection/Android");
        	httpConn.connect();
           
        	// The body must be written before getResponseCode, which completes the request.
        	OutputStream outputStream = httpConn.getOutputStream();
        	outputStream.write(req.content.getBytes("UTF-8"));
        	outputStream.flush();
        	outputStream.close();
        	
        	int statusCode = httpConn.getResponseCode();
        	PushLog.log(TAG, "post statusCode:" + statusCode);
        	if(statusCode==HttpURLConnection.HTTP_OK){
        		ins = httpConn.getInputStream();
        		String result = StringUtil.inStream2String(ins);
        		return new PushHttpResp(statusCode, true, result);
        	}
        	else
        		return new PushHttpResp(statusCode, false, httpConn.getResponseMessage());	        
        }
        catch (Throwable e)
        {
            PushLog.log(TAG, "post exception:" + e.toString());
            return new PushHttpResp(-1, false, "PostException:" + e.toString());
        }
        finally{
        	if(httpConn != null)
        		httpConn.disconnect();
        	
        	if(ins != null)
				try {
					ins.close();
				} catch (Throwable e) {
					PushLog.log(TAG, "default post ins close failed!");
				}
        }
    }
}
