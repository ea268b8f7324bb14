// Stand-in for the platform's space.
package org.exoplatform.social.core.space.model;

public class Space {

  private String   id;

  private String   prettyName;

  private String[] members;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getPrettyName() {
    return prettyName;
  }

  public void setPrettyName(String prettyName) {
    this.prettyName = prettyName;
  }

  public String[] getMembers() {
    return members;
  }

  public void setMembers(String[] members) {
    this.members = members;
  }

}
