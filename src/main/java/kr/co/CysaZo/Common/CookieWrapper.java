/*
 * Mutable holder for cookie attributes, with public fields and matching getters and setters.
 * setHttpCookie fills it from a java.net.HttpCookie. That copy turns the cookie's relative max-age
 * into an absolute expiry date fixed at copy time, so the expiry can still be checked after the
 * wrapper is stored or passed on. setHttpCookie does not touch ports or persistent; they change
 * only through their own setters.
 */
package kr.co.CysaZo.Common;

import java.net.HttpCookie;
import java.util.Date;

 /**
  * HttpCookie 를 전송하기 위한 쿠키 래퍼
  * */
public class CookieWrapper 
{

    public CookieWrapper()
    {

        CookieWrapper.class.getFields();
    }

    public String getComment() 
    {
        return comment;
    }

    public String getCommentUrl() 
    {
        return commentUrl;
    }

    public String getDomain() 
    {
        return domain;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements also changes this
     * wrapper.
     */
    public int[] getGetPorts() 
    {
        return ports;
    }

    public Date getExpiryDate() 
    {
        return expiryDate;
    }

    public String getName() 
    {
        return name;
    }

    public String getPath() 
    {
        return path;
    }

    public String getValue() 
    {
        return value;
    }

    public int getVersion() 
    {
        return version;
    }

    public boolean isSecure() 
    {
        return secure;
    }

    public boolean isExpired() 
    {
        return expired;
    }

    public boolean isPersistent() 
    {
        return persistent;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setCommentUrl(String commentUrl) 
    {
        this.commentUrl = commentUrl;
    }

    public void setDomain(String domain) 
    {
        this.domain = domain;
    }

    public void setGetPorts(int[] ports) 
    {
        this.ports = ports;
    }

    public void setExpiryDate(Date expiryDate) 
    {
        this.expiryDate = expiryDate;
    }

    public void setName(String name) 
    {
        this.name = name;
    }

    public void setPath(String path) 
    {
        this.path = path;
    }

    public void setValue(String value) 
    {
        this.value = value;
    }

    public void setVersion(int version) 
    {
        this.version = version;
    }

    public void setSecure(boolean secure) 
    {
        this.secure = secure;
    }

    public void setPersistent(boolean persistent) 
    {
        this.persistent = persistent;
    }

    public void setExpired(boolean expired) 
    {
        this.expired = expired;
    }

    /**
     * httpCookie(java.net)을 Deep Copy한다.
     * @param cookie
     */
    public void setHttpCookie(HttpCookie cookie) 
    {
        setName(cookie.getName());
        setValue(cookie.getValue());
        setComment(cookie.getComment());
        setCommentUrl(cookie.getCommentURL());
        // Expiry is the current time plus max-age seconds in milliseconds. For example, a max-age
        // of 3600 gives now + 3,600,000 ms, and -1 gives a date one second in the past.
        setExpiryDate(new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000L));
        setDomain(cookie.getDomain());
        setDomain(cookie.getDomain());
        setPath(cookie.getPath());
        setSecure(cookie.getSecure());
        setVersion(cookie.getVersion());
        // A snapshot taken at copy time; later calls to isExpired do not re-check the clock.
        setExpired(cookie.hasExpired());
    }

    /**
     * The fields are public, so callers can read and write them without going through the
     * accessors.
     */
    public String      comment;
    public String      commentUrl;
    public String      domain;
    public Date        expiryDate;
    public int         ports[];
    public String      name;
    public String      path;
    public String      value;
    public int         version;
    public boolean     secure;
    public boolean     persistent;
    public boolean     expired;
}
