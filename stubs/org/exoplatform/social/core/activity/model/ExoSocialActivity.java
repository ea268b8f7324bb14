// Stand-in for the platform's activity: only its id, type, space and template params.
package org.exoplatform.social.core.activity.model;

import java.util.Map;

public interface ExoSocialActivity {

  String getId();

  void setId(String id);

  String getType();

  void setType(String type);

  /** The id of the space on whose stream the activity stands, null for none. */
  String getSpaceId();

  void setSpaceId(String spaceId);

  Map<String, String> getTemplateParams();

  void setTemplateParams(Map<String, String> templateParams);

}
