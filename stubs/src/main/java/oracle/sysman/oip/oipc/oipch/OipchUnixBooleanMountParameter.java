// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oip.oipc.oipch;

// A mount option whose value is a Boolean.
public class OipchUnixBooleanMountParameter extends OipchUnixMountParameter
{
  public OipchUnixBooleanMountParameter(String sName, Boolean value)
  {
    super(sName, value);
  }
}
