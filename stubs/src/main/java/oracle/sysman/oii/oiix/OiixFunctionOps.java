// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oii.oiix;

public class OiixFunctionOps
{
  // Joins the items into one string, separated by the separator.
  public static String implodeList(String[] items, String separator)
  {
    return String.join(separator, items);
  }
}
