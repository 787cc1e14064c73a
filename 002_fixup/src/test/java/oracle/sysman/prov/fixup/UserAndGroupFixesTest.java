/*
 * Tests UserAndGroupFixes, whose rules write groups, users and user-group pairs from failed
 * details to the response file and their enable keys to the enable file. Rules called one after
 * another on the same files append their lines in call order.
 */
package oracle.sysman.prov.fixup;

import java.io.IOException;

import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

import org.junit.Test;

public class UserAndGroupFixesTest extends FixUpTestCase
{
  @Test
  public void writesGroupsAndUsersToCreate() throws IOException
  {
    assertPassed(UserAndGroupFixes.createGroups(null, null, result(failed("dba"), failed("oinstall")), outfiles));
    assertPassed(UserAndGroupFixes.createUsers(null, null, result(failed("oracle")), outfiles));
    assertLines(response, "GROUP=\"dba oinstall \"", "USERS=\"oracle \"");
    assertLines(enable, "CREATE_GROUPS=\"true\"", "CREATE_USERS=\"true\"");
  }

  @Test
  public void writesPrimaryAndOtherGroupsOfUsers() throws IOException
  {
    // A user=...,group=... detail is written as user:group followed by a space.
    assertPassed(UserAndGroupFixes.changePrimaryGroupForUsers(null, null,
        result(failed("user=oracle,group=oinstall")), outfiles));
    assertPassed(UserAndGroupFixes.addUserToGroups(null, null, result(failed("user=oracle,group=dba")), outfiles));
    assertPassed(UserAndGroupFixes.createUsers(null, null, result(failed("oracle")), outfiles));
    assertLines(response, "USERS_PRIMARY_GROUP=\"oracle:oinstall \"", "USERS_GROUPS=\"oracle:dba \"",
                "USERS=\"oracle \"");
    assertLines(enable, "CHANGE_PRIMARY_GROUP=\"true\"", "ADD_USER_TO_GROUP=\"true\"", "CREATE_USERS=\"true\"");
  }

  @Test
  public void writesUserToRemoveFromGroup() throws IOException
  {
    // Takes the enable path first and writes the given values directly instead of reading a check
    // result.
    assertPassed(UserAndGroupFixes.removeUserFromGroup(enable.getPath(), response.getPath(), "oracle", "dba"));
    assertLines(response, "REMOVE_USER=\"oracle\"", "REMOVE_FROM_GROUP=\"dba\"");
    assertLines(enable, "REMOVE_USER_FROM_GROUP_ENABLE=\"true\"");
  }

  @Test
  public void mergesGroupsOfOneUserAndCreatesOnlyForCodeSeven() throws IOException
  {
    assertPassed(UserAndGroupFixes.createUsers(null, null,
        result(failed("grid"), new OipcrResultDetails(2, "oracle", null)), outfiles));
    assertPassed(UserAndGroupFixes.addUserToGroups(null, null, result(failed("user=oracle,group=dba"),
        failed("user=grid,group=asmadmin"), failed("user=oracle,group=oper")), outfiles));
    // Groups of the same user are joined with a comma into one entry, and entries keep the order
    // in which each user first appears, so oracle:dba,oper comes before grid:asmadmin.
    assertLines(response, "USERS=\"grid \"", "USERS_GROUPS=\"oracle:dba,oper grid:asmadmin \"");
  }
}
