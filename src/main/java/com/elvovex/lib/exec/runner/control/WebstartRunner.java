package com.elvovex.lib.exec.runner.control;

import java.io.IOException;

/**
 * The WebstartRunner calls a webstart application.
 * 
 */
public final class WebstartRunner {

	private WebstartRunner() {
		// utility class
	}

	/**
	 * Runs the respective webstart application.
	 * @param jnlp the webstart path to run.
	 */
    public static void run(String jnlp) throws IOException {
        // use runtime to execute
        String osName = System.getProperty("os.name").toLowerCase();
        // Matching is done on the lower-cased os.name, so "Windows 10" and "Mac OS X" both match.
        boolean windowsOS = (osName.indexOf("windows") >= 0) ? true : false;
        boolean macOSX = (osName.indexOf("mac os x") >= 0) ? true : false;
        
        // format the run command correctly (if path has spaces) and puts them
        // onto the command (uses separate array elements)
        String path = System.getProperty("java.home");
        String file_separator = System.getProperty("file.separator");
        // Only Windows gets quotes around the javaws path, so a java.home containing spaces still
        // resolves there; other systems pass the array element unquoted.
        String quote = ((windowsOS) ? "\"" : "");
        String command[] = new String[2];
        // javaws (on Mac called directly, elsewhere from the JRE's bin folder)
        command[0] = (macOSX) ? "javaws" : 
            quote + path + file_separator + "bin" + file_separator + "javaws" + quote;
        
        // the end of the list is the jnlp to run
        command[1] = jnlp;

        // run command
        Runtime.getRuntime().exec(command);	    
    }
	
    /**
     * Expects the JNLP path as the first argument; running with no arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws IOException {
        run(args[0]);
    }
}
