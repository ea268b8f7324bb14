// Stand-in for the analytics add-on's statistic.
package io.melbetro.analytics.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatisticData {

  private String              module;

  private String              operation;

  private long                userId;

  private long                spaceId;

  private Map<String, String> parameters = new LinkedHashMap<>();

  public String getModule() {
    return module;
  }

  public void setModule(String module) {
    this.module = module;
  }

  public String getOperation() {
    return operation;
  }

  public void setOperation(String operation) {
    this.operation = operation;
  }

  public long getUserId() {
    return userId;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }

  public long getSpaceId() {
    return spaceId;
  }

  public void setSpaceId(long spaceId) {
    this.spaceId = spaceId;
  }

  public void addParameter(String name, Object value) {
    parameters.put(name, String.valueOf(value));
  }

  @Override
  public String toString() {
    return "StatisticData{module=" + module + ", operation=" + operation + ", userId=" + userId + ", spaceId=" + spaceId
        + ", parameters=" + parameters + "}";
  }

}
