// Stand-in for the XUpdate library: told of every check or update that ends without an update
// being started, including "no new version".
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateError;

public interface OnUpdateFailureListener {

    void onFailure(UpdateError error);
}
