// Stand-in for the Upyun block upload SDK: told when an upload ends.
package com.upyun.block.api.listener;

public interface CompleteListener {
    /**
     * @param result the server's answer when it worked
     * @param error why it failed, null when it worked
     */
    void result(boolean isComplete, String result, String error);
}
