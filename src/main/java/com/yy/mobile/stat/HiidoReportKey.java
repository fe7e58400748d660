/*
 * Holds the string constants used in Hiido reports: event ids, labels, parameter keys and
 * two-digit codes, each named after the event it belongs to. As interface fields they are
 * implicitly public static final compile-time constants, so callers inline their values and must
 * be recompiled when one changes. Several constants share a value, so code comparing values cannot
 * tell those names apart.
 */
package com.yy.mobile.stat;

/**
 * Event ids, labels and parameter keys used in Hiido reports.
 */
public interface HiidoReportKey {

  /**
   * Apart from this and HIIDO_RECOMM, every value here is a digit string or a keyN name.
   */
  String REPORT_URL = "https://mlog.stats.example/j.gif?act=websdkprotocol";

  /**
   * Ids and labels are strings. As ints, a label such as 0001 would become 1 and lose its fixed
   * width of four digits.
   */
  String EVENT_50021 = "50021";

  /**
   * Labels restart at 0001 under each event, so a label identifies something only together with
   * its event id. EVENT_50021_LABEL_0001 and RECOMM_LABEL_0001 are both the string 0001.
   */
  String EVENT_50021_LABEL_0001 = "0001";

  String EVENT_50021_LABEL_0002 = "0002";

  String EVENT_50021_LABEL_0003 = "0003";

  String EVENT_50021_LABEL_0004 = "0004";

  String EVENT_50021_LABEL_0005 = "0005";

  /**
   * Keys follow the keyN pattern, and key1 recurs under several events, so a key is read relative
   * to the event it is sent with.
   */
  String EVENT_50021_KEY_1 = "key1";

  String EVENT_50021_KEY_2 = "key2";

  String EVENT_50021_KEY_3 = "key3";

  String EVENT_50021_KEY_4 = "key4";

  /**
   * Same value, key4, as EVENT_50021_KEY_4. The group in the name separates uses in source but not
   * at runtime.
   */
  String EVENT_50021_GROUP_2_KEY_4 = "key4";

  String EVENT_50021_KEY_5 = "key5";

  String EVENT_50021_KEY_6 = "key6";

  String EVENT_50021_KEY_7 = "key7";

  String EVENT_50021_KEY_8 = "key8";

  String EVENT_50021_KEY_9 = "key9";

  String EVENT_50021_KEY_10 = "key10";

  String EVENT_50021_KEY_11 = "key11";

  String EVENT_50021_KEY_13 = "key13";

  /**
   * Equal to EVENT_50021_KEY_1 and EVENT_50021_GROUP_4_KEY_1; all three are key1.
   */
  String EVENT_50021_GROUP_3_KEY_1 = "key1";

  String EVENT_50021_GROUP_4_KEY_1 = "key1";

  String EVENT_50021_GROUP_4_KEY_2 = "key2";

  /**
   * Unlike the other event names, this value is a word rather than digits, and its labels below
   * are named RECOMM instead of after an id.
   */
  String HIIDO_RECOMM = "hiidoRecomm";

  String RECOMM_LABEL_0001 = "0001";

  String RECOMM_LABEL_0002 = "0002";

  String RECOMM_LABEL_0003 = "0003";

  String RECOMM_LABEL_0004 = "0004";

  String RECOMM_LABEL_0005 = "0005";

  String RECOMM_LABEL_0006 = "0006";

  String RECOMM_LABEL_0007 = "0007";

  String RECOMM_LABEL_0008 = "0008";

  String RECOMM_LABEL_0009 = "0009";

  String RECOMM_LABEL_0010 = "0010";

  /**
   * Group labels restart at 0001 within each group, so RECOMM_GROUP_2_LABEL_0001 through
   * RECOMM_GROUP_6_LABEL_0001 are all the same string.
   */
  String RECOMM_GROUP_2_LABEL_0001 = "0001";

  String RECOMM_GROUP_3_LABEL_0001 = "0001";

  String RECOMM_GROUP_3_LABEL_0002 = "0002";

  String RECOMM_GROUP_4_LABEL_0001 = "0001";

  String RECOMM_GROUP_5_LABEL_0001 = "0001";

  String RECOMM_GROUP_5_LABEL_0002 = "0002";

  String RECOMM_GROUP_6_LABEL_0001 = "0001";

  /**
   * Four-digit ids such as 1301 sit beside five-digit ones. Nothing pads them, so the length is
   * part of the value.
   */
  String EVENT_1301 = "1301";

  String EVENT_1302 = "1302";

  String EVENT_1303 = "1303";

  String EVENT_50029 = "50029";

  String EVENT_50029_LABEL_0701 = "0701";

  String EVENT_50029_LABEL_0017 = "0017";

  String EVENT_50029_LABEL_0105 = "0105";

  String EVENT_50029_LABEL_0002 = "0002";

  String EVENT_50029_LABEL_0003 = "0003";

  String EVENT_52301 = "52301";

  String EVENT_52302 = "52302";

  String EVENT_52302_LABEL_0001 = "0001";

  String EVENT_52302_LABEL_0002 = "0002";

  String EVENT_52302_LABEL_0003 = "0003";

  String EVENT_52302_LABEL_0004 = "0004";

  String EVENT_52302_LABEL_0006 = "0006";

  String EVENT_52302_LABEL_0007 = "0007";

  String EVENT_52302_LABEL_0008 = "0008";

  String EVENT_52302_LABEL_0012 = "0012";

  String EVENT_52302_LABEL_0016 = "0016";

  String EVENT_52302_LABEL_0017 = "0017";

  String EVENT_52302_LABEL_0018 = "0018";

  String EVENT_52302_LABEL_0019 = "0019";

  /**
   * Group 2 labels of 52302 overlap the plain ones: EVENT_52302_GROUP_2_LABEL_0007 and
   * EVENT_52302_LABEL_0007 are both 0007.
   */
  String EVENT_52302_GROUP_2_LABEL_0001 = "0001";

  String EVENT_52302_GROUP_2_LABEL_0002 = "0002";

  String EVENT_52302_GROUP_2_LABEL_0003 = "0003";

  String EVENT_52302_GROUP_2_LABEL_0004 = "0004";

  String EVENT_52302_LABEL_0005 = "0005";

  String EVENT_52302_GROUP_2_LABEL_0007 = "0007";

  String EVENT_52302_GROUP_2_LABEL_0008 = "0008";

  String EVENT_52302_LABEL_0009 = "0009";

  /**
   * Alias ids repeat an existing id. This equals EVENT_52301, so either name gives the same event.
   */
  String EVENT_52301_ALIAS = "52301";

  String EVENT_52301_ALIAS_LABEL_0005 = "0005";

  /**
   * Equals EVENT_52302, and its label 0006 equals EVENT_52302_LABEL_0006.
   */
  String EVENT_52302_ALIAS = "52302";

  String EVENT_52302_ALIAS_LABEL_0006 = "0006";

  String EVENT_50003 = "50003";

  String EVENT_50003_LABEL_0001 = "0001";

  String EVENT_50003_LABEL_0002 = "0002";

  String EVENT_50003_LABEL_0003 = "0003";

  String EVENT_50003_LABEL_0004 = "0004";

  String EVENT_50003_LABEL_0005 = "0005";

  String EVENT_50003_LABEL_0007 = "0007";

  String EVENT_50003_LABEL_0008 = "0008";

  String EVENT_1403 = "1403";

  String EVENT_1403_LABEL_0001 = "0001";

  String EVENT_1403_LABEL_0002 = "0002";

  String EVENT_1404 = "1404";

  String EVENT_1404_LABEL_0001 = "0001";

  String EVENT_1404_LABEL_0002 = "0002";

  String EVENT_1405 = "1405";

  String EVENT_1405_LABEL_0001 = "0001";

  String EVENT_1405_LABEL_0002 = "0002";

  String EVENT_1406 = "1406";

  String EVENT_1406_LABEL_0001 = "0001";

  String EVENT_1406_LABEL_0002 = "0002";

  String EVENT_50001 = "50001";

  String EVENT_58001 = "58001";

  String EVENT_50002 = "50002";

  String EVENT_50004 = "50004";

  String EVENT_50005 = "50005";

  String EVENT_50006 = "50006";

  String EVENT_50007 = "50007";

  String EVENT_50008 = "50008";

  String EVENT_50011 = "50011";

  String EVENT_50012 = "50012";

  String EVENT_50013 = "50013";

  String EVENT_50014 = "50014";

  String EVENT_50015 = "50015";

  String EVENT_50302 = "50302";

  String EVENT_52001 = "52001";

  String EVENT_52201 = "52201";

  String EVENT_51004 = "51004";

  String EVENT_51004_LABEL_0001 = "0001";

  String EVENT_51004_LABEL_0002 = "0002";

  String EVENT_51004_LABEL_0003 = "0003";

  String EVENT_51004_LABEL_0010 = "0010";

  String EVENT_51004_LABEL_0012 = "0012";

  String EVENT_51004_LABEL_0013 = "0013";

  String EVENT_51004_KEY_1 = "key1";

  String EVENT_51004_LABEL_0018 = "0018";

  String EVENT_52002 = "52002";

  String EVENT_52002_LABEL_0001 = "0001";

  String EVENT_52002_LABEL_0002 = "0002";

  String EVENT_52002_LABEL_0013 = "0013";

  String EVENT_52002_LABEL_0004 = "0004";

  String EVENT_52002_GROUP_3_LABEL_0002 = "0002";

  String EVENT_52002_LABEL_0003 = "0003";

  String EVENT_52002_GROUP_4_LABEL_0003 = "0003";

  String EVENT_52002_GROUP_5_LABEL_0001 = "0001";

  String EVENT_52002_GROUP_5_LABEL_0002 = "0002";

  String EVENT_52002_GROUP_5_LABEL_0003 = "0003";

  String EVENT_52002_GROUP_5_LABEL_0004 = "0004";

  String EVENT_52002_LABEL_0005 = "0005";

  String EVENT_52002_LABEL_0006 = "0006";

  String EVENT_52002_LABEL_0007 = "0007";

  /**
   * Codes run from 01 to 09 as two-digit strings, a separate scale from the four-digit labels of
   * the same event.
   */
  String EVENT_52002_CODE_01 = "01";

  String EVENT_52002_CODE_02 = "02";

  String EVENT_52002_CODE_03 = "03";

  String EVENT_52002_CODE_04 = "04";

  String EVENT_52002_CODE_05 = "05";

  String EVENT_52002_CODE_06 = "06";

  String EVENT_52002_CODE_07 = "07";

  String EVENT_52002_CODE_08 = "08";

  String EVENT_52002_CODE_09 = "09";

  String EVENT_51001 = "51001";

  String EVENT_51002 = "51002";

  /**
   * Same value as EVENT_51004, so both names are interchangeable at runtime.
   */
  String EVENT_51004_ALIAS = "51004";

  String EVENT_51005 = "51005";

  String EVENT_51006 = "51006";

  String EVENT_51007 = "51007";

  String EVENT_51008 = "51008";

  String EVENT_51009 = "51009";

  String EVENT_51301 = "51301";

  String EVENT_51302 = "51302";

  String EVENT_51018 = "51018";

  String EVENT_51304 = "51304";

  String EVENT_90001 = "90001";

  String EVENT_90002 = "90002";

  String EVENT_90003 = "90003";

  String EVENT_90003_LABEL_0001 = "0001";

  String EVENT_90003_LABEL_0002 = "0002";

  String EVENT_90003_KEY_1 = "key1";

  String EVENT_90003_KEY_2 = "key2";

  String EVENT_90003_KEY_3 = "key3";

  String EVENT_90003_KEY_4 = "key4";

  String EVENT_90003_KEY_5 = "key5";

  String EVENT_50017 = "50017";

  String EVENT_50017_LABEL_0001 = "0001";

  String EVENT_50017_LABEL_0002 = "0002";

  String EVENT_50017_LABEL_0003 = "0003";

  String EVENT_50010 = "50010";

  String EVENT_50010_LABEL_0004 = "0004";

  String EVENT_50010_LABEL_0005 = "0005";

  String EVENT_51201 = "51201";

  String EVENT_51201_LABEL_0012 = "0012";

  String EVENT_51201_KEY_1 = "key1";

  String EVENT_51201_LABEL_0008 = "0008";

  String EVENT_50024 = "50024";

  String EVENT_50024_KEY_1 = "key1";

  String EVENT_50024_KEY_2 = "key2";

  String EVENT_50024_KEY_3 = "key3";

  String EVENT_50024_LABEL_0001 = "0001";

  String EVENT_50024_LABEL_0002 = "0002";

  String EVENT_50024_LABEL_0003 = "0003";

  String EVENT_50024_LABEL_0004 = "0004";

  String EVENT_50024_LABEL_0005 = "0005";

  String EVENT_50024_LABEL_0006 = "0006";

  String EVENT_50024_LABEL_0007 = "0007";

  String EVENT_50025 = "50025";

  String EVENT_50025_LABEL_0022 = "0022";

  String EVENT_50025_LABEL_0023 = "0023";

  String EVENT_50026 = "50026";

  String EVENT_50026_LABEL_0001 = "0001";

  String EVENT_50026_LABEL_0002 = "0002";

  String EVENT_51011 = "51011";

  String EVENT_51011_LABEL_0001 = "0001";

  String EVENT_51011_LABEL_0002 = "0002";

  String EVENT_51011_LABEL_0003 = "0003";

  String EVENT_51011_LABEL_0004 = "0004";

  String EVENT_56501 = "56501";

  String EVENT_56501_LABEL_0001 = "0001";

  String EVENT_56501_LABEL_0002 = "0002";

  String EVENT_56501_LABEL_0003 = "0003";

  String EVENT_56501_LABEL_0004 = "0004";

  String EVENT_56501_LABEL_0021 = "0021";

  String EVENT_56502 = "56502";

  String EVENT_56502_LABEL_0028 = "0028";

  String EVENT_56502_LABEL_0029 = "0029";

  String EVENT_56503 = "56503";

  String EVENT_56503_LABEL_0025 = "0025";

  String EVENT_56302 = "56302";

  String EVENT_56302_LABEL_0001 = "0001";

  String EVENT_50033 = "50033";

  String EVENT_50033_LABEL_0001 = "0001";

  String EVENT_50033_LABEL_0002 = "0002";

  String EVENT_50033_LABEL_0003 = "0003";

  String EVENT_50033_LABEL_0004 = "0004";

  String EVENT_51421 = "51421";

  String EVENT_51421_LABEL_0001 = "0001";

  String EVENT_51421_LABEL_0002 = "0002";

  String EVENT_51421_LABEL_0003 = "0003";

  String EVENT_56801 = "56801";

  String EVENT_56801_LABEL_0001 = "0001";

  String EVENT_56801_LABEL_0002 = "0002";

  String EVENT_56801_LABEL_0003 = "0003";

  String EVENT_56801_LABEL_0004 = "0004";

  String EVENT_56801_LABEL_0005 = "0005";

  String EVENT_56801_LABEL_0016 = "0016";

  String EVENT_56803 = "56803";

  String EVENT_56803_LABEL_0001 = "0001";

  /**
   * Same value as EVENT_52002. Its labels 0034 and 0035 do not overlap any plain EVENT_52002 label
   * above.
   */
  String EVENT_52002_ALIAS = "52002";

  String EVENT_52002_ALIAS_LABEL_0034 = "0034";

  String EVENT_52002_ALIAS_LABEL_0035 = "0035";

  String EVENT_50047 = "50047";

  /**
   * Like every constant here, this has no behavior of its own; what it means comes only from the
   * code that pairs it with its event when reporting.
   */
  String EVENT_50047_LABEL_0001 = "0001";
}
