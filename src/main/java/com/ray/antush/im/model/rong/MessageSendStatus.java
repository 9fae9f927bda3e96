/*
 * Plain holder of a guid string, an integer error code and an integer message id, exposed both as
 * public fields and through getters and setters.
 */
package com.ray.antush.im.model.rong;

public class MessageSendStatus
{
    public String guid;
    public int errorCode;
    public int messageid;
    
    public String getGuid()
    {
        return guid;
    }
    
    public void setGuid(String guid)
    {
        this.guid = guid;
    }
    
    public int getErrorCode()
    {
        return errorCode;
    }
    
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public int getMessageid()
    {
        return messageid;
    }

    public void setMessageid(int messageid)
    {
        this.messageid = messageid;
    }
}
