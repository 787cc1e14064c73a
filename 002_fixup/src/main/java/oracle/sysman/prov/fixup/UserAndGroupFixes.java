/*
 * Records which user and group fixups to run by editing two key=value text files: a response file
 * gets the names to act on, and an enable file gets a matching key set to "true". Each public
 * entry point passes a pair of keys to one of two shared workers. The workers turn the rule
 * results into a list of values, write the response file and only then the enable file. Every file
 * edit reads the whole file into memory, replaces the first matching key line or appends a new
 * one, and rewrites the file. removeUserFromGroup skips the rule results and writes single values
 * directly.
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
import java.util.List;

import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oip.oipc.oipcf.OipcfExecuteFixUpRuleException;
import oracle.sysman.oip.oipc.oipcf.OipcfFixUpResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIRulesEngine;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

public class UserAndGroupFixes
{    
  /**
   * Passes CREATE_GROUPS as the enable-file key and GROUP as the response-file key, so the
   * collected names end up in a line such as GROUP="dba oper ".
   */
  public static OipcfFixUpResult createGroups(OipcrIRulesEngine re,
                                              java.lang.String refhost,
                                              OipcrIResult res,
                                              ArrayList outfiles)
  {
    return createUsersOrGroups(re, refhost, res,
                               outfiles, CREATE_GROUPS, GROUP_STRING);
  }

  public static OipcfFixUpResult createUsers(OipcrIRulesEngine re,
                                             java.lang.String refhost,
                                             OipcrIResult res,
                                             ArrayList outfiles)
  {
    return createUsersOrGroups(re, refhost, res,
                               outfiles, CREATE_USERS, USERS_STRING);
  }


  /**
   * outfiles must hold at least two entries: index 0 is the response file and index 1 is the
   * enable file. The checks run in a fixed order, and the first one that fails decides the error:
   * missing response file (FIXUP-002), missing enable file (FIXUP-001), null res (FIXUP-003), then
   * a null expected value (FIXUP-004). No file is written until all of them pass.
   */
  public static OipcfFixUpResult createUsersOrGroups(OipcrIRulesEngine re,
                                                     java.lang.String refhost,
                                                     OipcrIResult res,
                                                     ArrayList outfiles,
                                                     String enableFileString,
                                                     String responseFileString)
  {
    String sResponseFile =  (String)outfiles.get(0);
    String sEnableFile = (String)outfiles.get(1);

    if (((sResponseFile == null) || (!(new File(sResponseFile)).exists())))
    {
      OipcfFixUpResult oFixUpResult =
        new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                             new OipcfExecuteFixUpRuleException("FIXUP-002",
                                                                OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                                                             "FIXUP-002")), outfiles);
      return oFixUpResult;
    }

    if (((sEnableFile == null) || (!(new File(sEnableFile)).exists())))
    {
      OipcfFixUpResult oFixUpResult =
        new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                             new OipcfExecuteFixUpRuleException("FIXUP-001",
                                                                OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                                                             "FIXUP-001")), outfiles);
      return oFixUpResult;
    }

    // Values keep the iterator's order, and duplicates are kept, so a group that is expected twice
    // is written twice.
    List oGroupsList = new ArrayList();
    Iterator iter = null;

    if (res != null)
    {
      iter = res.getResultDetails();

      while (iter.hasNext())
      {
        OipcrResultDetails oResultDetails = (OipcrResultDetails)iter.next();

        int nResult = oResultDetails.getResult();

        // Only result details with code 7 contribute an entry
        if (nResult == 7)
        {
          String sExpectedGroup = (String)oResultDetails.getExpectedData();

          // The null check covers only entries with code 7. A single null aborts the whole fixup
          // before either file is touched.
          if(sExpectedGroup == null) 
          {
            OipcfFixUpResult oFixUpResult =
              new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                                   new OipcfExecuteFixUpRuleException("FIXUP-004",
                                                                      OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                                                                   "FIXUP-004")), 
                                                                                                   outfiles);
            return oFixUpResult;
          }
          else
          {
            oGroupsList.add(sExpectedGroup);
          }
        }
      }

      // The response file is written before the enable file, so a failure there leaves the enable
      // key unset. If the enable write fails instead, the response file has already been changed.
      try
      {
        instantiateResponseFile(sResponseFile, oGroupsList, responseFileString);
        instantiateEnableFile(sEnableFile, enableFileString);
      }
      catch(IOException e)
      {
        OipcfFixUpResult oFixUpResult =
          new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                               new OipcfExecuteFixUpRuleException(e), outfiles);
        return oFixUpResult;
      }
    }
    else
    {
      OipcfFixUpResult oFixUpResult =
        new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                             new OipcfExecuteFixUpRuleException("FIXUP-003",
                                                                OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                                                             "FIXUP-003")), outfiles);
      return oFixUpResult;
    }

    // PASSED is also returned when no detail had code 7. In that case the response key is written
    // as an empty quoted value, for example GROUP="", and the enable key is still set.
    return new OipcfFixUpResult(OipcfFixUpResult.PASSED);
  }


  /**
   * Same flow as addUserToGroups but with other keys. The response file gets USERS_PRIMARY_GROUP
   * and the enable file gets CHANGE_PRIMARY_GROUP.
   */
  public static OipcfFixUpResult changePrimaryGroupForUsers(OipcrIRulesEngine re,
                                                            java.lang.String refhost,
                                                            OipcrIResult res,
                                                            ArrayList outfiles)
   {
     return allocateGroupsToUsers(re, refhost, res,
                                  outfiles, CHANGE_PRIMARY_GROUP,
                                  USERS_PRIMARY_GROUP);
  }

  public static OipcfFixUpResult addUserToGroups(OipcrIRulesEngine re,
                                                 java.lang.String refhost,
                                                 OipcrIResult res,
                                                 ArrayList outfiles)
  {
    return allocateGroupsToUsers(re, refhost, res,  outfiles, 
                                 ADD_USER_TO_GROUP, USERS_GROUPS);
  }

  /**
   * Unlike createUsersOrGroups, every result detail is used whatever its result code. Each
   * expected value is parsed into a user and a group and merged per user by addToList.
   */
  public static OipcfFixUpResult allocateGroupsToUsers(OipcrIRulesEngine re,
                                                       java.lang.String refhost,
                                                       OipcrIResult res,
                                                       ArrayList outfiles,
                                                       String enableString,
                                                       String responseString)
  {
    String sResponseFile =  (String)outfiles.get(0);
    String sEnableFile = (String)outfiles.get(1);

    if (((sResponseFile == null) || (!(new File(sResponseFile)).exists())))
    {
      OipcfFixUpResult oFixUpResult =
        new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                             new OipcfExecuteFixUpRuleException("FIXUP-002",
                                                                OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                                                             "FIXUP-002")), outfiles);
      return oFixUpResult;
  }
    if (((sEnableFile == null) || (!(new File(sEnableFile)).exists())))
    {
      OipcfFixUpResult oFixUpResult =
              new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                                   new OipcfExecuteFixUpRuleException("FIXUP-001",
                                                                      OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                                                                   "FIXUP-001")), outfiles);
      return oFixUpResult;
    }

    Iterator iter = null;

    if (res != null)
    {
      iter = res.getResultDetails();

      String sExpectedValue = null;

      String sUserName = null;
      String sGroupName = null;

      List oUserGroupList = new ArrayList();

      while (iter.hasNext())
      {
        OipcrResultDetails oResultDetails = (OipcrResultDetails)iter.next();

        sExpectedValue = (String) oResultDetails.getExpectedData();

        if(sExpectedValue == null)
        {
          OipcfFixUpResult oFixUpResult =
                new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                                     new OipcfExecuteFixUpRuleException("FIXUP-004",
                                                                        OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                                                                     "FIXUP-004")), outfiles);
           return oFixUpResult;
        }

        // The expected value is split at its first comma, and each half keeps only the text after
        // its own first '='. For example, "user=oracle,group=dba" gives user "oracle" and group
        // "dba". If there is no comma, substring(0, -1) throws StringIndexOutOfBoundsException.
        int nIndexOfComma = sExpectedValue.indexOf(COMMA);

        sUserName = sExpectedValue.substring(0, nIndexOfComma);

        // If a half has no '=', indexOf returns -1, and adding 1 keeps that half unchanged.
        int nIndexOfEquals = sUserName.indexOf(EQUALS);

        sUserName = sUserName.substring(nIndexOfEquals + 1);

        sGroupName = sExpectedValue.substring(nIndexOfComma + 1);

        nIndexOfEquals = sGroupName.indexOf(EQUALS);

        sGroupName = sGroupName.substring(nIndexOfEquals + 1);

        // Detail values such as "u=oracle,g=dba", then "u=oracle,g=oper", then "u=grid,g=dba"
        // build the list ["oracle:dba,oper", "grid:dba"].
        UserAndGroupFixes.addToList(sUserName, sGroupName, oUserGroupList);
      }

      try
      {
        // Continuing that example, the response line becomes USERS_GROUPS="oracle:dba,oper
        // grid:dba ".
        instantiateResponseFile(sResponseFile, oUserGroupList, responseString);
        instantiateEnableFile(sEnableFile, enableString);
      }
      catch(IOException e)
      {
        OipcfFixUpResult oFixUpResult =
          new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                               new OipcfExecuteFixUpRuleException(e), outfiles);
        return oFixUpResult;
      }
    }
    else
    {
      OipcfFixUpResult oFixUpResult =
        new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                             new OipcfExecuteFixUpRuleException("FIXUP-003",
                                                                OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                                                             "FIXUP-003")), outfiles);
      return oFixUpResult;
    }

    return new OipcfFixUpResult(OipcfFixUpResult.PASSED);
  }

  // Instantiates a Response file, reads user/group names in 
  // contentsList and writes them to a feature denoted by sFeature.
  
  private static void instantiateResponseFile(String sResponseFile, List contentsList, String sFeature) throws IOException
  {
    File oFile = new File(sResponseFile);

    // The reader is opened outside the try block. A file that cannot be opened throws
    // FileNotFoundException with its own message rather than the FIXUP-005 text; callers check
    // that the file exists first.
    BufferedReader br = new BufferedReader(new FileReader(oFile));

    ArrayList fileContentsList = new ArrayList();

    String line = null;

    try
    {
      while ((line = br.readLine()) != null)
      {
        fileContentsList.add(line);
      }
    }
    catch(IOException e)
    {
      String [] args = {sResponseFile};
      // The read error is replaced by the localized FIXUP-005 message, which gets the file path as
      // its argument. The original exception is not attached as the cause.
      throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                         "FIXUP-005", args));
    }
    finally
    {
      br.close();
    }

    // Every value is followed by SEPARATOR, so the joined text ends with a space. For example,
    // ["a","b"] gives "a b ", and an empty list gives "".
    String sValue = "";

    for(int i=0; i < contentsList.size(); i++)
    {
      sValue = sValue + contentsList.get(i);

      sValue = sValue + SEPARATOR;
    }

    boolean bCheck = false;

    for(int i=0; i < fileContentsList.size(); i++)
    {
      line = (String) fileContentsList.get(i);

      // The match needs the key followed by '=', so GROUP does not match a GROUPS= line. Only the
      // first matching line is replaced; later lines with the same key stay as they are.
      if (line.startsWith(sFeature + EQUALS))
      {
        line = sFeature + EQUALS + APOSTROPHE +
               sValue + APOSTROPHE;

        fileContentsList.set(i, line);

        bCheck = true;

        break;
      }
    }

    // If no line has the key, the new line goes at the end of the file.
    if(!bCheck)
    {
      line = sFeature + EQUALS + APOSTROPHE +
             sValue + APOSTROPHE;

      fileContentsList.add(line);
    }
    
    try
    {
      // A write failure is reported as FIXUP-006 with the path. The file may already be truncated
      // or partly written at that point.
      writeToFile(sResponseFile, fileContentsList);
    }
     catch(IOException e)
     {
       String [] args = {sResponseFile}; 
       throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                          "FIXUP-006", args));                                                     	 
     }    
  }

  /**
   * Sets the key to "true" in the enable file, using the same read, replace and rewrite steps as
   * the response file.
   */
  private static void instantiateEnableFile(String sEnableFile, String sFeature) throws IOException
  {
    File oFile = new File(sEnableFile);
    
    BufferedReader br = new BufferedReader(new FileReader(oFile));

    ArrayList fileContentsList = new ArrayList();

    String line = null;

    try
    {
      while ((line = br.readLine()) != null)
      {
        fileContentsList.add(line);
      }
    }
    catch(IOException e)
    {
      String [] args = {sEnableFile};
      throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                         "FIXUP-005", args));
    }
    finally
    {
      br.close();
    }

    boolean bCheck = false;

    for(int i=0; i < fileContentsList.size(); i++)
    {
      line = (String) fileContentsList.get(i);

      // The match is a bare prefix without '=', so a line starting with a longer key that begins
      // with the same text is also taken. For example, the key CREATE_USERS would match a line
      // starting CREATE_USERSX. The first such line is rewritten whole.
      if (line.startsWith(sFeature))
      {
        // ENABLE_STRING already carries its quotes, so the line reads KEY="true".
        line = sFeature + EQUALS + ENABLE_STRING;

        fileContentsList.set(i, line);

        bCheck = true;

        break;
      }
    }

    if(!bCheck)
    {
      line = sFeature + EQUALS + ENABLE_STRING;

      fileContentsList.add(line);
    }

    try
    {
      writeToFile(sEnableFile, fileContentsList);
    }
     catch(IOException e)
     {	
       String [] args = {sEnableFile};
       throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                          "FIXUP-006", args));                                                     	 
     }   	
  }

  /**
   * FileWriter truncates the file before anything is written, so the file's old contents are lost
   * even if writing later fails. close in the finally block also flushes the buffered lines.
   */
  private static void writeToFile(String sFile, ArrayList fileContentsList) throws IOException
  {
    File oFile = new File(sFile);

    BufferedWriter bw = new BufferedWriter(new FileWriter(oFile));

    try
    {
      for(int i=0; i < fileContentsList.size(); i++)
      {
        String line = (String) fileContentsList.get(i);

        bw.write(line,0,line.length());

        // newLine uses the platform line separator. The file is therefore rewritten with it even
        // if the original used different line endings.
        bw.newLine();
      }
    }
    finally
    {
      bw.close();
    }
  }


  // Entries in the list have the form "User1:Group1,Group2".
  // Appends groupName to the entry of userName, or adds a new
  // entry "userName:groupName" if the user is not yet listed.

  private static void addToList(String userName, String groupName, List userGroupList)
  {
    // Users are compared by the text before the first colon, using case-sensitive equals. A group
    // that is already listed for a user is appended again.
    String sUserNameInList = null;
    String sUserGroups = null;
    String finalString = null;

    boolean bCheck = false;

    for(int i=0; i < userGroupList.size(); i++)
    {
      sUserGroups = (String)userGroupList.get(i);

      int indexOfColon = sUserGroups.indexOf(":");

      // Entries without a colon are skipped. Every entry this method builds has one, so this only
      // matters if the list is filled elsewhere.
      if(indexOfColon != -1)
      {
        sUserNameInList = sUserGroups.substring(0, indexOfColon);

          if(sUserNameInList.equals(userName))
          {
            // The loop does not stop at the first match. Every entry for the user is extended, but
            // entries built here are unique per user.
            finalString = sUserGroups + COMMA + groupName;

            userGroupList.set(i, finalString);

            bCheck = true;
          }
     }
   }
   if(bCheck == false)
   {
     finalString = userName + ":" + groupName;

     userGroupList.add(finalString);
   }

  }


  /**
   * The paths are used directly without an existence check. A missing file surfaces as the
   * IOException from opening it and produces FAILED. The outfiles list, with the enable file
   * first, is built only to be attached to a failure result.
   */
  public static OipcfFixUpResult removeUserFromGroup(String enableFile, String responseFile,
                                                     String user, String group)
  {
    ArrayList outfiles = new ArrayList();

    outfiles.add(enableFile);
 
    outfiles.add(responseFile);

    try
    {
      UserAndGroupFixes.instantiateEnableFile(enableFile,REMOVE_USER_FROM_GROUP_ENABLE);

      // Each call rereads the response file, so the second call sees the REMOVE_USER line written
      // by the first. A failure in a later step leaves the earlier files already rewritten.
      UserAndGroupFixes.instantiateResponseFileStringValue(responseFile, user, REMOVE_USER);

      UserAndGroupFixes.instantiateResponseFileStringValue(responseFile, group, REMOVE_FROM_GROUP);
    }
    catch(IOException e)
    {
      OipcfFixUpResult oFixUpResult =
        new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                             new OipcfExecuteFixUpRuleException(e), outfiles);

      return oFixUpResult;
    }

    return new OipcfFixUpResult(OipcfFixUpResult.PASSED); 
  }

  // Like instantiateResponseFile(), but writes a single string value
  private static void instantiateResponseFileStringValue(String sResponseFile, String data, String sFeature) throws IOException
  {
    // Writes one quoted value with no separator. A null value becomes the text null through string
    // concatenation. As in the enable file, the key is matched as a bare prefix.
    File oFile = new File(sResponseFile);

    BufferedReader br = new BufferedReader(new FileReader(oFile));

    ArrayList fileContentsList = new ArrayList();

    String line = null;

    try
    {
      while ((line = br.readLine()) != null)
      {
        fileContentsList.add(line);
      }
    }
    catch(IOException e)
    {
      String [] args = {sResponseFile};
      throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                         "FIXUP-005", args));
    }
    finally
    {
      br.close();
    }

    boolean bCheck = false;

    for(int i=0; i < fileContentsList.size(); i++)
    {
      line = (String) fileContentsList.get(i);

      if (line.startsWith(sFeature))
      {
        line = sFeature + EQUALS + APOSTROPHE +
               data + APOSTROPHE;

        fileContentsList.set(i, line);

        bCheck = true;

        break;
      }
    }

    if(!bCheck)
    {
      line = sFeature + EQUALS + APOSTROPHE +
             data + APOSTROPHE;

      fileContentsList.add(line);
    }

    try
    {
      writeToFile(sResponseFile, fileContentsList);
    }
     catch(IOException e)
     {
       String [] args = {sResponseFile};

       throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                          "FIXUP-006", args));
     }
  }



  /**
   * Joins response-file values and also follows the last one, so lists always end with a space.
   */
  public static final String SEPARATOR = " ";
  public static final String GROUP_STRING = "GROUP";
  public static final String USERS_STRING = "USERS";
  public static final String USERS_GROUPS = "USERS_GROUPS";
  public static final String ADD_USER_TO_GROUP = "ADD_USER_TO_GROUP";
  public static final String CHANGE_PRIMARY_GROUP = "CHANGE_PRIMARY_GROUP";
  public static final String USERS_PRIMARY_GROUP = "USERS_PRIMARY_GROUP";
  public static final String CREATE_GROUPS = "CREATE_GROUPS";
  public static final String CREATE_USERS = "CREATE_USERS";
  public static final String EQUALS = "=";
  /**
   * Despite its name, this holds a double-quote character. It wraps every response-file value.
   */
  public static final String APOSTROPHE = "\"";
  public static final String COMMA = ",";
  /**
   * Includes its own double quotes, because instantiateEnableFile writes it without APOSTROPHE.
   */
  public static final String ENABLE_STRING = "\"true\"";
  /**
   * Enable-file key that removeUserFromGroup sets. The two keys below are the response-file keys
   * for the user and the group.
   */
  public static final String REMOVE_USER_FROM_GROUP_ENABLE = "REMOVE_USER_FROM_GROUP_ENABLE";
  public static final String REMOVE_USER = "REMOVE_USER";
  public static final String REMOVE_FROM_GROUP = "REMOVE_FROM_GROUP";

}
