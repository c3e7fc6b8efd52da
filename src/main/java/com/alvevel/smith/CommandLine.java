/*
 * Prints a version banner, then copies the bundled changestext.jsp resource line by line to
 * standard output as a change log.
 */
package com.alvevel.smith;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * When Smith is run on the command line, a log of changes is displayed.
 *
 */
public class CommandLine {

    public static void main(String[] argv) throws IOException {
        System.out.println("\nSmith ColdFusion engine, version 1.3b6");
        System.out.println("---------------------------------------------");
        // A relative resource name resolves against this class's package, so the file is looked up
        // under com/alvevel/smith/_resources/_admin.
        InputStream is = CommandLine.class.getResourceAsStream("_resources/_admin/changestext.jsp");
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        System.out.println("\nLog Of Changes:\n\n");
        String line = null;
        // readLine yields null at end of input, which skips the print and ends the loop.
        do {
            line = r.readLine();
            if(line != null) {
                System.out.println(line);
            }
        }while(line != null);
        r.close();
    }
}
