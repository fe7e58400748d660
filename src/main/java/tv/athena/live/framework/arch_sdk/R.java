package tv.athena.live.framework.arch_sdk;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int attrSlot1 = 2130903409;

    public static int attrSlot2 = 2130903570;

    public static int attrSlot3 = 2130903572;

    public static int attrSlot4 = 2130903573;

    public static int attrSlot5 = 2130903574;

    public static int attrSlot6 = 2130903575;

    public static int attrSlot7 = 2130903576;

    public static int attrSlot8 = 2130903577;

    public static int attrSlot9 = 2130903579;

    public static int attrSlot10 = 2130903581;

    public static int attrSlot11 = 2130903676;

    public static int attrSlot12 = 2130903691;

    public static int attrSlot13 = 2130903692;

    public static int attrSlot14 = 2130903693;

    public static int attrSlot15 = 2130903742;

    public static int attrSlot16 = 2130903752;

    public static int attrSlot17 = 2130903753;

    public static int attrSlot18 = 2130904139;
  }

  public static final class bool {
    private bool() {}

    public static int boolSlot1 = 2130968576;
  }

  public static final class color {
    private color() {}

    public static int colorSlot1 = 2131034620;

    public static int colorSlot2 = 2131034621;

    public static int colorSlot3 = 2131034622;

    public static int colorSlot4 = 2131034661;

    public static int colorSlot5 = 2131034677;

    public static int colorSlot6 = 2131034684;

    public static int colorSlot7 = 2131034685;
  }

  public static final class dimen {
    private dimen() {}

    public static int dimenSlot1 = 2131099744;

    public static int dimenSlot2 = 2131099745;

    public static int dimenSlot3 = 2131099746;

    public static int dimenSlot4 = 2131099747;

    public static int dimenSlot5 = 2131099748;

    public static int dimenSlot6 = 2131099992;

    public static int dimenSlot7 = 2131099993;

    public static int dimenSlot8 = 2131099994;

    public static int dimenSlot9 = 2131099995;

    public static int dimenSlot10 = 2131099996;

    public static int dimenSlot11 = 2131099997;

    public static int dimenSlot12 = 2131099998;

    public static int dimenSlot13 = 2131099999;

    public static int dimenSlot14 = 2131100000;

    public static int dimenSlot15 = 2131100001;

    public static int dimenSlot16 = 2131100002;

    public static int dimenSlot17 = 2131100003;

    public static int dimenSlot18 = 2131100004;

    public static int dimenSlot19 = 2131100005;

    public static int dimenSlot20 = 2131100006;
  }

  public static final class drawable {
    private drawable() {}

    public static int drawableSlot1 = 2131165661;

    public static int drawableSlot2 = 2131165662;

    public static int drawableSlot3 = 2131165663;

    public static int drawableSlot4 = 2131165664;

    public static int drawableSlot5 = 2131165665;

    public static int drawableSlot6 = 2131165666;

    public static int drawableSlot7 = 2131165667;

    public static int drawableSlot8 = 2131165668;

    public static int drawableSlot9 = 2131165669;

    public static int drawableSlot10 = 2131165670;

    public static int drawableSlot11 = 2131165671;

    public static int drawableSlot12 = 2131165672;
  }

  public static final class id {
    private id() {}

    public static int idWideSlot1 = 2131231591;

    public static int idWideSlot2 = 2131231689;

    public static int idWideSlot3 = 2131231692;

    public static int idWideSlot4 = 2131231693;

    public static int idWideSlot5 = 2131231799;

    public static int idWideSlot6 = 2131231805;

    public static int idWideSlot7 = 2131231833;

    public static int idWideSlot8 = 2131231842;

    public static int idWideSlot9 = 2131231843;

    public static int idWideSlot10 = 2131231878;

    public static int idWideSlot11 = 2131231883;

    public static int idWideSlot12 = 2131231897;

    public static int idSlot1 = 2131230794;

    public static int idSlot2 = 2131230805;

    public static int idSlot3 = 2131230807;

    public static int idSlot4 = 2131230808;

    public static int idSlot5 = 2131230814;

    public static int idSlot6 = 2131230815;

    public static int idSlot7 = 2131230837;

    public static int idSlot8 = 2131230860;

    public static int idSlot9 = 2131230861;

    public static int idSlot10 = 2131230927;

    public static int idSlot11 = 2131230943;

    public static int idSlot12 = 2131231037;

    public static int idSlot13 = 2131231038;

    public static int idSlot14 = 2131231207;

    public static int idSlot15 = 2131231286;

    public static int idSlot16 = 2131231287;

    public static int idSlot17 = 2131231310;

    public static int idSlot18 = 2131231326;

    public static int idSlot19 = 2131231367;

    public static int idSlot20 = 2131231376;

    public static int idSlot21 = 2131231377;

    public static int idSlot22 = 2131231431;

    public static int idSlot23 = 2131231482;

    public static int idSlot24 = 2131231483;

    public static int idSlot25 = 2131231488;

    public static int idSlot26 = 2131231590;
  }

  public static final class integer {
    private integer() {}

    public static int integerSlot1 = 2131296261;

    public static int integerSlot2 = 2131296280;
  }

  public static final class layout {
    private layout() {}

    public static int layoutSlot1 = 2131427585;

    public static int layoutSlot2 = 2131427586;

    public static int layoutSlot3 = 2131427596;

    public static int layoutSlot4 = 2131427597;

    public static int layoutSlot5 = 2131427690;

    public static int layoutSlot6 = 2131427691;

    public static int layoutSlot7 = 2131427692;

    public static int layoutSlot8 = 2131427693;

    public static int layoutSlot9 = 2131427694;

    public static int layoutSlot10 = 2131427695;

    public static int layoutSlot11 = 2131427696;

    public static int layoutSlot12 = 2131427697;

    public static int layoutSlot13 = 2131427698;

    public static int layoutSlot14 = 2131427699;

    public static int layoutSlot15 = 2131427700;
  }

  public static final class string {
    private string() {}

    public static int stringSlot1 = 2131690059;
  }

  public static final class style {
    private style() {}

    public static int styleSlot1 = 2131755413;

    public static int styleSlot2 = 2131755414;

    public static int styleSlot3 = 2131755415;

    public static int styleSlot4 = 2131755416;

    public static int styleSlot5 = 2131755417;

    public static int styleSlot6 = 2131755418;

    public static int styleSlot7 = 2131755419;

    public static int styleSlot8 = 2131755420;

    public static int styleSlot9 = 2131755421;

    public static int styleSlot10 = 2131755422;

    public static int styleSlot11 = 2131755670;

    public static int styleSlot12 = 2131755671;

    public static int styleSlot13 = 2131755774;
  }

  public static final class styleable {
    private styleable() {}

    public static int styleableArray4Index6 = 6;

    public static int styleableArray4Index7 = 7;

    public static int styleableArray4Index8 = 8;

    public static int styleableArray4Index9 = 9;

    public static int[] styleableArray1 = new int[] {
      2130903676
      , 2130904139
    };

    public static int[] styleableArray2 = new int[] {
      16842931
      , 2130903691
      , 2130903692
      , 2130903693
      , 2130903742
      , 2130903752
      , 2130903753
    };

    public static int[] styleableArray3 = new int[] {
      2130903572
      , 2130903573
      , 2130903574
      , 2130903575
      , 2130903576
      , 2130903577
      , 2130903578
    };

    public static int[] styleableArray4 = new int[] {
      16844082
      , 16844083
      , 16844095
      , 16844143
      , 16844144
      , 2130903570
      , 2130903579
      , 2130903580
      , 2130903581
      , 2130904323
    };

    public static int styleableArray4Index5 = 5;

    public static int styleableArray1Index0;

    public static int styleableArray2Index0;

    public static int styleableArray2Index2 = 2;

    public static int styleableArray2Index4 = 4;

    public static int styleableArray4Index1 = 1;

    public static int styleableArray4Index3 = 3;

    public static int styleableArray1Index1 = 1;

    public static int styleableArray2Index1 = 1;

    public static int styleableArray2Index3 = 3;

    public static int styleableArray2Index5 = 5;

    public static int styleableArray2Index6 = 6;

    public static int styleableArray3Index0;

    public static int styleableArray3Index1 = 1;

    public static int styleableArray3Index2 = 2;

    public static int styleableArray3Index3 = 3;

    public static int styleableArray3Index4 = 4;

    public static int styleableArray3Index5 = 5;

    public static int styleableArray3Index6 = 6;

    public static int styleableArray4Index0;

    public static int styleableArray4Index2 = 2;

    public static int styleableArray4Index4 = 4;
  }
}
