/*
 * Holds the version answer and interprets it: isForceUpdate is true only for the text "1", and
 * isUpdateAvailable compares a given version with latestVersion part by part.
 */
package com.taobao.shopstreet.connectorhelper;

public class UpdateResponse extends ApiResult2
{

    public UpdateResponse(UpdateRequest updaterequest)
    {
        super();
        owner = updaterequest;
    }

    public boolean isForceUpdate()
    {
        return "1".equals(forceUpdate);
    }

    public boolean isUpdateAvailable(String s)
    {
        if(latestVersion != null)
        {
            String as[] = s.split("\\.");
            String as1[] = latestVersion.split("\\.");
            // Two versions are compared only if each has exactly three dot-separated parts; other
            // shapes give false, and so do equal versions. For example, "1.2.9" against a latest
            // of "1.3.0" returns true at the second part.
            if(as.length == 3 && as1.length == 3)
            {
                // compares the three dotted version parts from most to least significant
                for(int i = 0; i < 3; i++)
                {
                    int j = Integer.parseInt(as[i]);
                    int k = Integer.parseInt(as1[i]);
                    if(k > j)
                        return true;
                    if(k < j)
                        return false;
                }

            }
        }
        return false;
    }

    public String getUpdateMessage()
    {
        return updateMsg;
    }

    public String getDownloadUrl()
    {
        return url;
    }

    final UpdateRequest owner;
    String latestVersion;
    String forceUpdate;
    String updateMsg;
    String url;
}
