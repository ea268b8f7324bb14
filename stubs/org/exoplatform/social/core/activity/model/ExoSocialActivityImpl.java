// Stand-in for the platform's activity implementation.
package org.exoplatform.social.core.activity.model;

import java.util.Map;

public class ExoSocialActivityImpl implements ExoSocialActivity {

  private String              id;

  private String              type;

  private String              spaceId;

  private Map<String, String> templateParams;

  @Override
  public String getId() {
    return id;
  }

  @Override
  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public void setType(String type) {
    this.type = type;
  }

  @Override
  public String getSpaceId() {
    return spaceId;
  }

  @Override
  public void setSpaceId(String spaceId) {
    this.spaceId = spaceId;
  }

  @Override
  public Map<String, String> getTemplateParams() {
    return templateParams;
  }

  @Override
  public void setTemplateParams(Map<String, String> templateParams) {
    this.templateParams = templateParams;
  }

}
