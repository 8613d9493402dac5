/*
 * One membership seen from the user: the group's guid and name and the user's role guid there.
 */
package dalveza.font.user;

import java.io.Serializable;

public class UserInGroupInfo2 implements Serializable {
  public String groupGuid;
  public String groupName;
  public String roleGuid;

  public UserInGroupInfo2(String groupGuid, String groupName, String roleGuid) {
    this.groupGuid = groupGuid;
    this.groupName = groupName;
    this.roleGuid = roleGuid;
  }
}
