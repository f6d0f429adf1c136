/*
 * Runs the same copy-if-missing step as the import runnable. doRun calls the base step, then
 * copies the unidb.db asset to the database path after creating its folder, and skips the copy
 * when a file already exists there.
 */
package com.unicom.oa;

import com.unicom.oa.util.Utility;

import java.io.File;

import unigo.utility.ActivityEx;
import unigo.utility.RunnableEx;

public class UpdateDataRunable extends RunnableEx {
	private ActivityEx activity;
	public UpdateDataRunable(Object obj ){
		super(obj);
		activity = (ActivityEx)obj;
	}
    protected void doRun(Object obj) 
    {
    	super.doRun(obj);
    	updateDatabase();
    }
    
    
    private void updateDatabase() 
    {
    	final String dstpath = activity.getDatabasePath("unidb.db").getAbsolutePath();
        final String srcpath = "unidb.db";
        
        if ( dstpath != null&& dstpath.length() > 0) {
        	File f = new File(dstpath);
        	if(f!=null&&!f.exists()){
        		File dstdir = new File(f.getParent());
        		dstdir.mkdirs();
        		Utility.CopyFileFromAssets(activity,srcpath, dstpath);
        	}

  
        }
    }

	

}
