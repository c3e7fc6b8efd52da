/*
 * Command-line driver that parses one file and reports the outcome. main reads the file name and
 * an optional /t flag. parse then checks the path, runs the parser from its start rule, and either
 * dumps the whole tree or prints a one-line OK/ERROR verdict.
 */
package com.alvevel.smith.cfission;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Class for testing a parse of an input file.
 */
public class FissionWalker 
{
  public static void main(String[] args) throws IOException
  {
    if (args.length < 1)
    {
      System.out.println("No arguments.");
      return;
    }
    String fileName = args[0];
    boolean testOnly = false;
    if (args.length >= 2)
    {
      // Only the second argument is checked, case-insensitively; extra arguments are ignored.
      if (args[1].equalsIgnoreCase("/t"))
      {
        testOnly = true;
      }
    }
    parse(fileName, testOnly);
  }
  
  public static void parse(String name, boolean testOnly) throws IOException
  {
    if (!testOnly)
    {
      System.out.println("Fission of " + name + " started...");
    }
    else
    {
      // Uses print without a newline so the later "   OK" or "   ERROR!" completes the same line,
      // e.g. "fission: a.cfm   OK".
      System.out.print("fission: " + name);
    }
    File file = new File(name);
    if (!file.exists())
    {
      throw new IOException("File '" + file + "' doesn't exist.");      
    }
    if (!file.isFile())
    {
      throw new IOException("File '" + file + "' is not a file.");      
    }
    FileInputStream in = new FileInputStream(file);

    // No charset is given, so the platform default encoding decodes the file.
    InputStreamReader reader = new InputStreamReader(in);
    CFission parser = new CFission(reader);
    parser.setCheckTagNames(false);
    try
    {
      SimpleNode startNode = parser.start();
      if (!testOnly)
      {
        System.out.println(startNode.dump());
        System.out.println("Fission completed!");
      }
      else
      {
        System.out.println("   OK");
      }
    }
    catch (ParseException pex)
    {
      // Only ParseException is caught here; other failures propagate to the caller after the
      // finally block closes the stream.
      if (testOnly)
      {
        System.out.println("   ERROR!");
      }
      System.out.println("Fission encountered errors during parse.");
      pex.printStackTrace();
    }
    finally
    {
      try
      {
        in.close();
      }
      catch (IOException ioex)
      {
        
      }
    }
    
    
  }
}
