// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oip.oipc.oipch;

// A mount option whose value is a String.
public class OipchUnixStringMountParameter extends OipchUnixMountParameter
{
  public OipchUnixStringMountParameter(String sName, String value)
  {
    super(sName, value);
  }
}
