/*
 * Holds process-wide registries of service types and push uris for the revenue service, plus
 * default broadcast and unicast uri values. The add methods merge a caller's list into the stored
 * one under the class lock, skipping values already present and logging an error for a null list,
 * and the getters hand back the stored lists. LpfRevenueService reads the service-type list in
 * onHydraMessage to decide which Hydra messages to decode.
 */
package tv.athena.live.streambase.services.revenue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.athena.live.streambase.services.logutil.SLog;

public class RevenueServiceParams {
  private static List<Integer> seqHandleSvcTypeList = new ArrayList();
  private static List<Long> seqHandlerBroUriList = new ArrayList();
  private static List<Long> seqHandlerUnicastUriList = new ArrayList();
  private static final String TAG = "RevenueServiceParams";
  public static long defaultBroUri = 4041273699L;
  public static long defaultUnicastUri = 4040225123L;
  /**
   * The uri of revenue responses, set by the revenue service; 0 until then, so no frame is read as one.
   */
  public static long responseUri;

  public RevenueServiceParams() {
  }

  /**
   * Null input only logs an error. Values already stored, and repeats within the input, are
   * skipped: with [1] stored, adding [1, 2, 2] leaves [1, 2]. The other two add methods follow the
   * same rule.
   */
  public static synchronized void addSeqHandleSvcType(List<Integer> seqHandleSvcType) {
    if (seqHandleSvcType == null) {
      SLog.error("RevenueServiceParams", "addSeqHandleSvcType error seqHandleSvcType null");
    } else {
      Iterator<Integer> iterator = seqHandleSvcType.iterator();

      while(iterator.hasNext()) {
        Integer integer = iterator.next();
        if (seqHandleSvcTypeList.contains(integer)) {
          SLog.info("RevenueServiceParams", "addSeqHandleSvcType repeat:" + integer);
        } else {
          seqHandleSvcTypeList.add(integer);
        }
      }

      SLog.info("RevenueServiceParams", "addSeqHandleSvcType finish seqHandleSvcTypeList:" + seqHandleSvcTypeList);
    }
  }

  public static synchronized void addSeqHandlerBroUri(List<Long> seqHandlerBroUri) {
    if (seqHandlerBroUri == null) {
      SLog.error("RevenueServiceParams", "addSeqHandlerBroUri error seqHandlerBroUri null");
    } else {
      Iterator<Long> iterator = seqHandlerBroUri.iterator();

      while(iterator.hasNext()) {
        Long uri = iterator.next();
        if (seqHandlerBroUriList.contains(uri)) {
          SLog.info("RevenueServiceParams", "addSeqHandlerBroUri repeat:" + uri);
        } else {
          seqHandlerBroUriList.add(uri);
        }
      }

      SLog.info("RevenueServiceParams", "addSeqHandlerBroUri finish seqHandlerBroUriList:" + seqHandlerBroUriList);
    }
  }

  public static synchronized void addSeqHandlerUnicastUri(List<Long> seqHandlerBroUri) {
    if (seqHandlerBroUri == null) {
      SLog.error("RevenueServiceParams", "addSeqHandlerUnicastUri error seqHandlerBroUri null");
    } else {
      Iterator<Long> iterator = seqHandlerBroUri.iterator();

      while(iterator.hasNext()) {
        Long uri = iterator.next();
        if (seqHandlerUnicastUriList.contains(uri)) {
          SLog.info("RevenueServiceParams", "addSeqHandlerUnicastUri repeat:" + uri);
        } else {
          seqHandlerUnicastUriList.add(uri);
        }
      }

      SLog.info("RevenueServiceParams", "addSeqHandlerUnicastUri finish seqHandlerUnicastUriList:" + seqHandlerUnicastUriList);
    }
  }

  /**
   * Returns the stored list itself, not a copy, so later additions show up in lists already handed
   * out; the lock covers only the return.
   */
  public static synchronized List<Integer> getSeqHandleSvcTypes() {
    return seqHandleSvcTypeList;
  }

  public static synchronized List<Long> getSeqHandlerBroUris() {
    return seqHandlerBroUriList;
  }

  public static synchronized List<Long> getSeqHandlerUnicastUris() {
    return seqHandlerUnicastUriList;
  }
}
