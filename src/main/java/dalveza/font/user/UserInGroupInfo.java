/*
 * One membership seen from the group: a user guid and that user's role guid, which may be null.
 */
package dalveza.font.user;

import java.io.Serializable;

public class UserInGroupInfo implements Serializable {
  public String userGuid;
  public String roleGuid;

  public UserInGroupInfo(String userGuid, String roleGuid) {
    this.userGuid = userGuid;
    this.roleGuid = roleGuid;
  }
}
