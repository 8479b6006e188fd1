/*
 * Wraps another OutputStream and reports progress on every write: each write forwards the bytes
 * unchanged, adds their count to a running total, and passes that total to the listener with the
 * size fixed at construction.
 */
package com.ValtaBex.CloudStorage;

import java.io.IOException;
import java.io.OutputStream;

/****
 * callback when write data to file
 */
public class ProgressOutputStream extends OutputStream {
    public interface OutputStreamListener {
        void progress(long transferred, long total);
    }
    
    //property
    public long             completed = 0;
    public long             totalSize = 0;
    public OutputStream     underlying = null;
    public OutputStreamListener listener = null;
    
    //function
    public ProgressOutputStream(long total, OutputStream os, OutputStreamListener _listener) {
        this.underlying = os;
        this.listener = _listener;
        this.completed = 0;
        this.totalSize = total;
    }

    public void write(byte b[], int offset, int len) throws IOException {
        underlying.write(b, offset, len);
        track(len);
    }

    public void write(byte b[]) throws IOException {
    	underlying.write(b);
    	track(b.length);
    }

    public void write(int b) throws IOException {
    	underlying.write(b);
    	track(1);
    }

    /**
     * This runs only after the underlying write returns, so a write that throws is not counted;
     * writes of 100 then 50 bytes report 100 and then 150.
     */
    private void track(int deltaCompleted) {
    	completed += deltaCompleted;
    	this.listener.progress(completed, totalSize);
    }
}
