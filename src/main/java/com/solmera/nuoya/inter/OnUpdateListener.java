/*
 * Abstract callbacks for a file update: progress with total, current and speed, the finished file,
 * or a failure message. Being Serializable lets an instance be passed as an Intent or Bundle
 * extra.
 */
package com.solmera.nuoya.inter;

import java.io.File;
import java.io.Serializable;

public abstract class OnUpdateListener implements Serializable {
    public abstract void onProgress( int total,int current,float speed);
    public abstract void onSucceed( File file );
    public abstract void onFailed(String msg);
}
