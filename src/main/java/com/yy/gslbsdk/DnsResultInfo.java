/*
 * Holds one lookup's outcome. The arrays start empty rather than null, and ttl defaults to 5.
 */
package com.yy.gslbsdk;

public class DnsResultInfo {
    public int ttl = 5;
    public int errorCode = 0;
    public int dataSource = 0;
    public String host;
    public String[] ips = new String[]{};
    public String[] ipv6s = new String[]{};
    public String[] cnames = new String[]{};
}
