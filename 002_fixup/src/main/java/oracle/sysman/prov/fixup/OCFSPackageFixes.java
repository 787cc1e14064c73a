/*
 * Edits two line-based text files as fix-up steps driven by a rules-engine result: an enable file
 * of KEY="true" switches and a response file of KEY="value" settings. Each public entry point
 * takes both paths from outfiles, checks that they exist and that a result was given, then reads
 * expected data from the result's details. It sets one switch in the enable file, then one quoted
 * setting in the response file, through shared helpers that load every line, replace or append one
 * entry and rewrite the whole file. Failures come back as a FAILED OipcfFixUpResult rather than as
 * thrown exceptions.
 */
package oracle.sysman.prov.fixup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oip.oipc.oipcf.OipcfExecuteFixUpRuleException;
import oracle.sysman.oip.oipc.oipcf.OipcfFixUpResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIRulesEngine;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

/**
 * Holds no instance state; every method is static, so calls share nothing but the files they are
 * given.
 */
public class OCFSPackageFixes
{
    
  public static final String PACKAGE_SEPARATOR = "-";
  public static final String SEPARATOR = " ";
  /**
   * Response-file key that enablePackageInstall fills with the space-joined list of expected data.
   */
  public static final String PACKAGE_STRING = "OCFS_RPMS";
  /**
   * Response-file key that enableLoadModule fills with the expected data of the first result
   * detail.
   */
  public static final String PRIVATE_NODES_STRING = "PRIVATE_NODES";
  /**
   * Enable-file switch set by enablePackageInstall; the "=" added when matching keeps it from
   * matching INSTALL_OCFS_MODULE lines.
   */
  public static final String ENABLE_PACKAGE = "INSTALL_OCFS";
  public static final String ENABLE_OCFS_MODULE = "INSTALL_OCFS_MODULE";
  /**
   * Carries its own double quotes, so a switch line is written as KEY="true".
   */
  public static final String ENABLE_STRING = "\"true\"";
  public static final String EQUALS = "=";
  public static final String APOSTROPHE = "\"";                                                            
   /** 
    * Constructor default.
    */ 
  public OCFSPackageFixes()
  {
    super();
  }

    /**
     * Sets the module switch in the enable file and writes PRIVATE_NODES into the response file,
     * returning PASSED only if both writes succeed; re and refhost are not read.
     */
    public static OipcfFixUpResult enableLoadModule(    
    OipcrIRulesEngine re,
    String refhost,
    OipcrIResult res,
    ArrayList outfiles)
    {
        

        // outfiles must hold at least two entries, the response path first and the enable path
        // second; a shorter list makes get throw IndexOutOfBoundsException instead of returning a
        // FAILED result.
        String sResponseFile = (String) outfiles.get(0);        
        String sEnableFile = (String) outfiles.get(1);  
        // The response file is checked before the enable file, so when both are missing the error
        // reported is FIXUP-002, not FIXUP-001.
        if(sResponseFile == null || !(new File(sResponseFile).exists()))
        {
          OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, 
                                                               new OipcfExecuteFixUpRuleException("FIXUP-002", 
                                                                                                  OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", 
                                                                                                                               "FIXUP-002")),
                                                               outfiles);
          return oFixUpResult;
              
        }
        if(sEnableFile == null || !(new File(sEnableFile).exists()))
        {
          OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, 
                                                               new OipcfExecuteFixUpRuleException("FIXUP-001", 
                                                                                                  OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", 
                                                                                                                               "FIXUP-001")),
                                                               outfiles);
          return oFixUpResult;
              
        }
        Iterator iter = null;
        // A null result is reported as FIXUP-003 here, before any file is touched.
        if (res != null) 
        {
          iter = res.getResultDetails();
        }
        else
        {
          OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, 
                                                               new OipcfExecuteFixUpRuleException("FIXUP-003", 
                                                                                                  OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", 
                                                                                                                               "FIXUP-003")),
                                                               outfiles);
          return oFixUpResult;
        }
        String sPrivateNodes = null;
        // Only the first detail is examined, unlike the loop in enablePackageInstall; any later
        // details are ignored.
        if(iter.hasNext())
        {
            OipcrResultDetails oResultDetails = (OipcrResultDetails) iter.next();
            // A first detail whose result is 1, or no details at all, leaves sPrivateNodes null;
            // the helper then appends that null through StringBuilder, which writes
            // PRIVATE_NODES="null".
            if (oResultDetails.getResult() != 1)
            {                            
                sPrivateNodes = (String) oResultDetails.getExpectedData();
                if(sPrivateNodes == null)
                {
                    OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, 
                                                                         new OipcfExecuteFixUpRuleException("FIXUP-007", 
                                                                                                            OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", 
                                                                                                                                         "FIXUP-007")),
                                                                         outfiles);
                      return oFixUpResult;
                }
            }
        }
        // The enable file is written first; if the response-file write below then fails, the
        // enable file keeps its change even though FAILED is returned.
        try
        {
            instantiateEnableFile(sEnableFile, ENABLE_OCFS_MODULE);
        }
        catch(IOException e)
        {
            OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, 
                                                                 new OipcfExecuteFixUpRuleException(e),
                                                                 outfiles);
            return oFixUpResult;
        }
  
        try
        {
            instantiateResponseFile(sResponseFile, sPrivateNodes, PRIVATE_NODES_STRING);
        }
        catch(IOException e)
        {
            OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, 
                                                                 new OipcfExecuteFixUpRuleException(e),
                                                                 outfiles);
                        
            return oFixUpResult;
        }
      return (new OipcfFixUpResult(OipcfFixUpResult.PASSED));
    }
  
  
    /**
     * Collects the expected data of every detail whose result is not 1, sets INSTALL_OCFS in the
     * enable file and writes the list under OCFS_RPMS in the response file; re and refhost are not
     * read.
     */
    public static OipcfFixUpResult enablePackageInstall(    
    OipcrIRulesEngine re,
    String refhost,
    OipcrIResult res,
    ArrayList outfiles)
    {
        
        String sResponseFile = (String) outfiles.get(0);        
        String sEnableFile = (String) outfiles.get(1);  
        if(sResponseFile == null || !(new File(sResponseFile).exists()))
        {
          OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, 
                                                               new OipcfExecuteFixUpRuleException("FIXUP-002", 
                                                                                                  OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", 
                                                                                                                               "FIXUP-002")),
                                                               outfiles);
          return oFixUpResult;
              
        }
        if(sEnableFile == null || !(new File(sEnableFile).exists()))
        {
          OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, 
                                                               new OipcfExecuteFixUpRuleException("FIXUP-001", 
                                                                                                  OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", 
                                                                                                                               "FIXUP-001")),
                                                               outfiles);
          return oFixUpResult;
              
        }
        // Joined list of expected data; if no detail qualifies it stays empty and the response
        // file gets OCFS_RPMS="".
        StringBuffer sPackageBuffer = new StringBuffer();
        Iterator iter = null;
        if (res != null) 
        {
          iter = res.getResultDetails();
        }
        else
        {
          OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, 
                                                               new OipcfExecuteFixUpRuleException("FIXUP-003", 
                                                                                                  OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", 
                                                                                                                               "FIXUP-003")),
                                                               outfiles);
          return oFixUpResult;
        }
        // Walks all details; a null expected value on any qualifying one aborts with FIXUP-004
        // before either file is changed.
        while(iter.hasNext())
        {
            OipcrResultDetails oResultDetails = (OipcrResultDetails) iter.next();
            if (oResultDetails.getResult() != 1)
            {            
                String sExpectedPackage = (String) oResultDetails.getExpectedData();
                if(sExpectedPackage == null)
                {
                  OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, 
                                                                       new OipcfExecuteFixUpRuleException("FIXUP-004", 
                                                                                                          OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", 
                                                                                                                                       "FIXUP-004")),
                                                                       outfiles);
                  return oFixUpResult;
                }
                // Each value gets a trailing space, so details with expected data a and b give "a
                // b ", and the written line is OCFS_RPMS="a b ".
                sPackageBuffer.append(sExpectedPackage).append(SEPARATOR);
                
            }
        }
        try
        {
            // Same ordering as enableLoadModule: the enable switch is written before the response
            // setting, with no rollback if the second step fails.
            instantiateEnableFile(sEnableFile, ENABLE_PACKAGE);
        }
        catch(IOException e)
        {
            OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, 
                                                                 new OipcfExecuteFixUpRuleException(e),
                                                                 outfiles);
            return oFixUpResult;
        }
  
        try
        {
            instantiateResponseFile(sResponseFile, sPackageBuffer.toString(), PACKAGE_STRING);
        }
        catch(IOException e)
        {
            OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, 
                                                                 new OipcfExecuteFixUpRuleException(e),
                                                                 outfiles);
                        
            return oFixUpResult;
        }
       return (new OipcfFixUpResult(OipcfFixUpResult.PASSED));
    }                                                

  /*
   * Sets the given key to "true" in the enable file, appending the entry if it is missing.
   */
  protected static void instantiateEnableFile(String sEnableFile, String enablePackage) throws IOException
  {
      
    // The FileReader is opened outside the try below, so a file that vanished after the existence
    // check throws the raw FileNotFoundException rather than the FIXUP-005 message.
    File oFile = new File(sEnableFile);
    BufferedReader br = new BufferedReader(new FileReader(oFile));
    ArrayList fileContentsList = new ArrayList();
    String line = null;
    try
    {
      while((line = br.readLine()) != null)
      {
        fileContentsList.add(line);
      }
    }
    catch(IOException e)
    {
      // The read error is replaced by a localized FIXUP-005 message naming the file; the original
      // exception is not attached as a cause.
      String[] args = {sEnableFile};
      throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", 
                                                         "FIXUP-005", 
                                                         args));
    }
    finally
    {
      br.close();
    }
    boolean bCheck = false;
    for(int i = 0; i < fileContentsList.size(); i++)
    {
       line = (String)fileContentsList.get(i);       
       // Matching on the key plus "=" finds only that exact key; only the first matching line is
       // replaced, so later duplicates stay as they were.
       if(line.startsWith(enablePackage + EQUALS))
       {
           line = new StringBuilder().append(enablePackage).append(EQUALS).append(ENABLE_STRING).toString();
           fileContentsList.set(i, line);          
           bCheck = true;
           break;
       }  
    }                                       
    // With no existing entry, the switch is appended as the last line, after all content read in.
    if(!bCheck)
    {
        line = new StringBuilder().append(enablePackage).append(EQUALS).append(ENABLE_STRING).toString();
        fileContentsList.add(line);
    }            
    try
    {
      writeToFile(sEnableFile, fileContentsList);
    }
    catch(IOException e)
    {
      String[] args = {sEnableFile};
      throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", 
                                                         "FIXUP-006", 
                                                         args));
    }
  }
  /*
   * Sets the given key to the quoted value in the response file, appending the entry if it is missing.
   */
  protected static void instantiateResponseFile(String sResponseFile, String packageNames, String packageString) throws IOException
  {
      
    // Same read, replace-or-append, rewrite steps as instantiateEnableFile, but the value is
    // caller-supplied and written between double quotes.
    File oFile = new File(sResponseFile);
    BufferedReader br = new BufferedReader(new FileReader(oFile));
    ArrayList fileContentsList = new ArrayList();
    String line = null;
    try
    {
      while((line = br.readLine()) != null)
      {
        fileContentsList.add(line);
      }
    }
    catch(IOException e)
    {
      String[] args = {sResponseFile};
      throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", 
                                                         "FIXUP-005", 
                                                         args));
    }
    finally
    {
      br.close();
    }
    boolean bCheck = false;
    for(int i = 0; i < fileContentsList.size(); i++)
    {
       line = (String)fileContentsList.get(i);       
       // Unlike the enable file, the match has no "=" after the key, so any line that merely
       // begins with the key text, including a longer key sharing that prefix, is replaced.
       if(line.startsWith(packageString))
       {
           // packageNames is inserted as-is with no escaping, so a double quote inside it ends up
           // unescaped in the written value.
           line = new StringBuilder().append(packageString).append(EQUALS).append(APOSTROPHE).append(packageNames).append(APOSTROPHE).toString();
           fileContentsList.set(i, line);          
           bCheck = true;
           break;
       }  
    }                                       
    if(!bCheck)
    {
        line = new StringBuilder().append(packageString).append(EQUALS).append(APOSTROPHE).append(packageNames).append(APOSTROPHE).toString();
        fileContentsList.add(line);
    }            
    try
    {
      writeToFile(sResponseFile, fileContentsList);
    }
    catch(IOException e)
    {
      String[] args = {sResponseFile};
      throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", 
                                                         "FIXUP-006", 
                                                         args));
    }
  }

  /**
   * Rewrites the file from the list; FileWriter truncates it first, so a failure partway through
   * leaves the file incomplete.
   */
  protected static void writeToFile(String sFile, ArrayList fileContentsList) throws IOException
  {
    File oFile = new File(sFile);
    BufferedWriter bw = new BufferedWriter(new FileWriter(oFile));
    try
    {
      for(int i = 0; i < fileContentsList.size(); i++)
      {
        String line = (String) fileContentsList.get(i);
        bw.write(line, 0, line.length());
        // newLine uses the platform line separator, so every line, the last included, ends with it
        // whatever endings the file had before.
        bw.newLine();
      }
    }
    finally
    {
      // Closing in finally releases the file and flushes buffered text even when a write throws.
      bw.close();
    }
  }  
}
