package com.yy.aimr.login;

public final class R {
  private R() {
  }

  public static final class attr {
    private attr() {
    }

    public static int attrValue1 = 2130903870;
    public static int attrValue2 = 2130903871;
    public static int attrValue3 = 2130903872;
    public static int attrValue4 = 2130903873;
    public static int attrValue5 = 2130903874;
    public static int attrValue6 = 2130903875;
    public static int attrValue7 = 2130904270;
    public static int attrValue8 = 2130904271;
    public static int attrValue9 = 2130904272;
    public static int attrValue10 = 2130904273;
    public static int attrValue11 = 2130904274;
    public static int attrValue12 = 2130904275;
    public static int attrValue13 = 2130904276;
    public static int attrValue14 = 2130904277;
    public static int attrValue15 = 2130904278;
    public static int attrValue16 = 2130904279;
    public static int attrValue17 = 2130904280;
    public static int attrValue18 = 2130904281;
    public static int attrValue19 = 2130904282;
    public static int attrValue20 = 2130904283;
    public static int attrValue21 = 2130904284;
    public static int attrValue22 = 2130904285;
    public static int attrValue23 = 2130904286;
    public static int attrValue24 = 2130904287;
    public static int attrValue25 = 2130904288;
    public static int attrValue26 = 2130904289;
    public static int attrValue27 = 2130904290;
    public static int attrValue28 = 2130904291;
    public static int attrValue29 = 2130904292;
    public static int attrValue30 = 2130904293;
    public static int attrValue31 = 2130904294;
    public static int attrValue32 = 2130904295;
    public static int attrValue33 = 2130904296;
    public static int attrValue34 = 2130904297;
    public static int attrValue35 = 2130904298;
    public static int attrValue36 = 2130904299;
    public static int attrValue37 = 2130904300;
  }

  public static final class color {
    private color() {
    }

    public static int colorValue = 2131034531;
  }

  public static final class dimen {
    private dimen() {
    }

    public static int dimenValue = 2131099839;
  }

  public static final class id {
    private id() {
    }

    public static int idValue1 = 2131230721;
    public static int idValue2 = 2131230722;
    public static int idValue3 = 2131230723;
    public static int idValue4 = 2131230733;
    public static int idValue5 = 2131230734;
    public static int idValue6 = 2131230737;
    public static int idValue7 = 2131230744;
    public static int idValue8 = 2131230747;
    public static int idValue9 = 2131231838;
  }

  public static final class layout {
    private layout() {
    }

    public static int layoutValue = 2131427545;
  }

  public static final class string {
    private string() {
    }

    public static int stringValue1 = 2131689502;
    public static int stringValue2 = 2131689887;
    public static int stringValue3 = 2131689888;
    public static int stringValue4 = 2131689889;
    public static int stringValue5 = 2131689890;
    public static int stringValue6 = 2131689891;
    public static int stringValue7 = 2131689892;
    public static int stringValue8 = 2131689893;
    public static int stringValue9 = 2131689894;
    public static int stringValue10 = 2131689895;
    public static int stringValue11 = 2131689896;
    public static int stringValue12 = 2131689897;
    public static int stringValue13 = 2131689898;
    public static int stringValue14 = 2131689899;
    public static int stringValue15 = 2131689900;
    public static int stringValue16 = 2131689901;
    public static int stringValue17 = 2131689902;
    public static int stringValue18 = 2131689905;
  }

  public static final class style {
    private style() {
    }

    public static int styleValue1 = 2131755008;
    public static int styleValue2 = 2131755270;
  }

  public static final class styleable {
    private styleable() {
    }

    public static int[] attrIdsFirst = {2130903870, 2130903871, 2130903872, 2130903873, 2130903874, 2130903875};
    public static int[] attrIdsSecond = {2130904270, 2130904271, 2130904272, 2130904273, 2130904274, 2130904275,
        2130904276, 2130904277, 2130904278, 2130904279, 2130904280, 2130904282, 2130904283, 2130904284, 2130904285,
        2130904286, 2130904290, 2130904291, 2130904292, 2130904293, 2130904294, 2130904295, 2130904296,
        2130904297};

    public static int styleableSlot01;
    public static int styleableSlot02 = 1;
    public static int styleableSlot03 = 2;
    public static int styleableSlot04 = 3;
    public static int styleableSlot05 = 4;
    public static int styleableSlot06 = 5;
    public static int styleableSlot07;
    public static int styleableSlot08 = 1;
    public static int styleableSlot09 = 2;
    public static int styleableSlot10 = 3;
    public static int styleableSlot11 = 4;
    public static int styleableSlot12 = 5;
    public static int styleableSlot13 = 6;
    public static int styleableSlot14 = 7;
    public static int styleableSlot15 = 8;
    public static int styleableSlot16 = 9;
    public static int styleableSlot17 = 10;
    public static int styleableSlot18 = 11;
    public static int styleableSlot19 = 12;
    public static int styleableSlot20 = 13;
    public static int styleableSlot21 = 14;
    public static int styleableSlot22 = 15;
    public static int styleableSlot23 = 16;
    public static int styleableSlot24 = 17;
    public static int styleableSlot25 = 18;
    public static int styleableSlot26 = 19;
    public static int styleableSlot27 = 20;
    public static int styleableSlot28 = 21;
    public static int styleableSlot29 = 22;
    public static int styleableSlot30 = 23;
  }
}
