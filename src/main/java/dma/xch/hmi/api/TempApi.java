/*
 * Wraps the native Linuxc calls: open for a given hmiType, read a temperature string, and close.
 */
package dma.xch.hmi.api;

import jni.Linuxc;

public class TempApi {
	private int fd = 0;
	   public boolean openTemp(int hmiType) {

	    	fd = Linuxc.open(hmiType);
	    	// A descriptor above zero counts as opened.
	    	if (fd>0) {
	    		return true;
			}else {
				return false;
			}
	    }
	    
	    public String receiveTEMP(){
	    	return Linuxc.receiveTEMP();
	    }

	    public void closeTemp() {
	    	Linuxc.close();
	    }
}
