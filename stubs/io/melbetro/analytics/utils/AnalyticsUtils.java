// Stand-in for the analytics add-on's utilities: statistics are kept in memory.
package io.melbetro.analytics.utils;

import io.melbetro.analytics.model.StatisticData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.exoplatform.social.core.space.model.Space;

public class AnalyticsUtils {

  private static final List<StatisticData> STATISTICS = new CopyOnWriteArrayList<>();

  private AnalyticsUtils() {
  }

  public static void addStatisticData(StatisticData statisticData) {
    STATISTICS.add(statisticData);
  }

  /** The statistics stored so far. */
  public static List<StatisticData> getStatisticData() {
    return List.copyOf(STATISTICS);
  }

  /** Sets the statistic's space from the space, when there is one. */
  public static void addSpaceStatistics(StatisticData statisticData, Space space) {
    if (space != null) {
      statisticData.setSpaceId(Long.parseLong(space.getId()));
    }
  }

}
