package tv.athena.http;

public final class R {
  private R() {}

  public static final class style {
    public static int style_7f100113 = 0x7f100113;
    public static int style_7f100120 = 0x7f100120;
    public static int style_7f100195 = 0x7f100195;
    public static int style_7f100196 = 0x7f100196;
    public static int style_7f100197 = 0x7f100197;
    public static int style_7f100198 = 0x7f100198;
    public static int style_7f100199 = 0x7f100199;
    public static int style_7f10019a = 0x7f10019a;
    public static int style_7f10019b = 0x7f10019b;
    public static int style_7f10019c = 0x7f10019c;
    public static int style_7f10019d = 0x7f10019d;
    public static int style_7f10019e = 0x7f10019e;
    public static int style_7f100296 = 0x7f100296;
    public static int style_7f100297 = 0x7f100297;
    public static int style_7f1002fe = 0x7f1002fe;

    private style() {}
  }

  public static final class string {
    public static int string_7f0f001e = 0x7f0f001e;
    public static int string_7f0f0114 = 0x7f0f0114;
    public static int string_7f0f01d9 = 0x7f0f01d9;
    public static int string_7f0f01dc = 0x7f0f01dc;
    public static int string_7f0f0241 = 0x7f0f0241;
    public static int string_7f0f024b = 0x7f0f024b;
    public static int string_7f0f024f = 0x7f0f024f;
    public static int string_7f0f0250 = 0x7f0f0250;
    public static int string_7f0f0264 = 0x7f0f0264;
    public static int string_7f0f0265 = 0x7f0f0265;
    public static int string_7f0f0266 = 0x7f0f0266;
    public static int string_7f0f0267 = 0x7f0f0267;
    public static int string_7f0f026c = 0x7f0f026c;

    private string() {}
  }

  public static final class layout {
    public static int layout_7f0b00c9 = 0x7f0b00c9;
    public static int layout_7f0b0101 = 0x7f0b0101;
    public static int layout_7f0b0102 = 0x7f0b0102;
    public static int layout_7f0b010c = 0x7f0b010c;
    public static int layout_7f0b010d = 0x7f0b010d;
    public static int layout_7f0b016a = 0x7f0b016a;
    public static int layout_7f0b016b = 0x7f0b016b;
    public static int layout_7f0b016c = 0x7f0b016c;
    public static int layout_7f0b016d = 0x7f0b016d;
    public static int layout_7f0b016e = 0x7f0b016e;
    public static int layout_7f0b016f = 0x7f0b016f;
    public static int layout_7f0b0170 = 0x7f0b0170;
    public static int layout_7f0b0171 = 0x7f0b0171;
    public static int layout_7f0b0172 = 0x7f0b0172;
    public static int layout_7f0b0173 = 0x7f0b0173;
    public static int layout_7f0b0174 = 0x7f0b0174;
    public static int layout_7f0b01bd = 0x7f0b01bd;
    public static int layout_7f0b01c1 = 0x7f0b01c1;

    private layout() {}
  }

  public static final class integer {
    public static int integer_7f090005 = 0x7f090005;
    public static int integer_7f090018 = 0x7f090018;

    private integer() {}
  }

  public static final class id {
    public static int id_7f080366 = 0x7f080366;
    public static int id_7f080367 = 0x7f080367;
    public static int id_7f0803c9 = 0x7f0803c9;
    public static int id_7f0803cc = 0x7f0803cc;
    public static int id_7f0803cd = 0x7f0803cd;
    public static int id_7f080437 = 0x7f080437;
    public static int id_7f08043d = 0x7f08043d;
    public static int id_7f080459 = 0x7f080459;
    public static int id_7f080462 = 0x7f080462;
    public static int id_7f080463 = 0x7f080463;
    public static int id_7f080486 = 0x7f080486;
    public static int id_7f08048b = 0x7f08048b;
    public static int id_7f080499 = 0x7f080499;
    public static int id_7f0804bc = 0x7f0804bc;
    public static int id_7f08004a = 0x7f08004a;
    public static int id_7f080055 = 0x7f080055;
    public static int id_7f080057 = 0x7f080057;
    public static int id_7f080058 = 0x7f080058;
    public static int id_7f08005e = 0x7f08005e;
    public static int id_7f08005f = 0x7f08005f;
    public static int id_7f080075 = 0x7f080075;
    public static int id_7f08008c = 0x7f08008c;
    public static int id_7f08008d = 0x7f08008d;
    public static int id_7f0800cf = 0x7f0800cf;
    public static int id_7f0800df = 0x7f0800df;
    public static int id_7f08013d = 0x7f08013d;
    public static int id_7f08013e = 0x7f08013e;
    public static int id_7f0801e7 = 0x7f0801e7;
    public static int id_7f080236 = 0x7f080236;
    public static int id_7f080237 = 0x7f080237;
    public static int id_7f08024e = 0x7f08024e;
    public static int id_7f08025e = 0x7f08025e;
    public static int id_7f08026a = 0x7f08026a;
    public static int id_7f080287 = 0x7f080287;
    public static int id_7f080290 = 0x7f080290;
    public static int id_7f080291 = 0x7f080291;
    public static int id_7f0802c7 = 0x7f0802c7;
    public static int id_7f0802fa = 0x7f0802fa;
    public static int id_7f0802fb = 0x7f0802fb;
    public static int id_7f080300 = 0x7f080300;

    private id() {}
  }

  public static final class drawable {
    public static int drawable_7f07013d = 0x7f07013d;
    public static int drawable_7f070142 = 0x7f070142;
    public static int drawable_7f070144 = 0x7f070144;
    public static int drawable_7f070146 = 0x7f070146;
    public static int drawable_7f0701dd = 0x7f0701dd;
    public static int drawable_7f0701de = 0x7f0701de;
    public static int drawable_7f0701df = 0x7f0701df;
    public static int drawable_7f0701e0 = 0x7f0701e0;
    public static int drawable_7f0701e1 = 0x7f0701e1;
    public static int drawable_7f0701e2 = 0x7f0701e2;
    public static int drawable_7f0701e3 = 0x7f0701e3;
    public static int drawable_7f0701e4 = 0x7f0701e4;
    public static int drawable_7f0701e5 = 0x7f0701e5;
    public static int drawable_7f0701e6 = 0x7f0701e6;
    public static int drawable_7f0701e7 = 0x7f0701e7;
    public static int drawable_7f0701e8 = 0x7f0701e8;
    public static int drawable_7f070282 = 0x7f070282;
    public static int drawable_7f070283 = 0x7f070283;
    public static int drawable_7f070284 = 0x7f070284;

    private drawable() {}
  }

  public static final class dimen {
    public static int dimen_7f060060 = 0x7f060060;
    public static int dimen_7f060061 = 0x7f060061;
    public static int dimen_7f060062 = 0x7f060062;
    public static int dimen_7f060063 = 0x7f060063;
    public static int dimen_7f060064 = 0x7f060064;
    public static int dimen_7f060158 = 0x7f060158;
    public static int dimen_7f060159 = 0x7f060159;
    public static int dimen_7f06015a = 0x7f06015a;
    public static int dimen_7f06015b = 0x7f06015b;
    public static int dimen_7f06015c = 0x7f06015c;
    public static int dimen_7f06015d = 0x7f06015d;
    public static int dimen_7f06015e = 0x7f06015e;
    public static int dimen_7f06015f = 0x7f06015f;
    public static int dimen_7f060160 = 0x7f060160;
    public static int dimen_7f060161 = 0x7f060161;
    public static int dimen_7f060162 = 0x7f060162;
    public static int dimen_7f060163 = 0x7f060163;
    public static int dimen_7f060164 = 0x7f060164;
    public static int dimen_7f060165 = 0x7f060165;
    public static int dimen_7f060166 = 0x7f060166;

    private dimen() {}
  }

  public static final class color {
    public static int color_7f050055 = 0x7f050055;
    public static int color_7f05005e = 0x7f05005e;
    public static int color_7f050060 = 0x7f050060;
    public static int color_7f0501fc = 0x7f0501fc;
    public static int color_7f0501fd = 0x7f0501fd;
    public static int color_7f0501fe = 0x7f0501fe;
    public static int color_7f050225 = 0x7f050225;
    public static int color_7f050235 = 0x7f050235;
    public static int color_7f05023c = 0x7f05023c;
    public static int color_7f05023d = 0x7f05023d;
    public static int color_7f050261 = 0x7f050261;
    public static int color_7f050265 = 0x7f050265;

    private color() {}
  }

  public static final class bool {
    public static int bool_7f040000 = 0x7f040000;

    private bool() {}
  }

  public static final class attr {
    public static int attr_7f030171 = 0x7f030171;
    public static int attr_7f030212 = 0x7f030212;
    public static int attr_7f030214 = 0x7f030214;
    public static int attr_7f030215 = 0x7f030215;
    public static int attr_7f030216 = 0x7f030216;
    public static int attr_7f030217 = 0x7f030217;
    public static int attr_7f030218 = 0x7f030218;
    public static int attr_7f030219 = 0x7f030219;
    public static int attr_7f03021b = 0x7f03021b;
    public static int attr_7f03021d = 0x7f03021d;
    public static int attr_7f03027c = 0x7f03027c;
    public static int attr_7f03028b = 0x7f03028b;
    public static int attr_7f03028c = 0x7f03028c;
    public static int attr_7f03028d = 0x7f03028d;
    public static int attr_7f0302be = 0x7f0302be;
    public static int attr_7f0302c8 = 0x7f0302c8;
    public static int attr_7f0302c9 = 0x7f0302c9;
    public static int attr_7f03044b = 0x7f03044b;

    private attr() {}
  }

  public static final class styleable {
    public static int attrs_01010532_7f03021b = 6;
    public static int attrs_01010532_7f03021c = 7;
    public static int attrs_01010532_7f03021d = 8;
    public static int attrs_01010532_7f030503 = 9;
    public static int attrs_7f03027c_7f03027c = 0;
    public static int attrs_7f03027c_7f03044b = 1;
    public static int attrs_010101b3_010101b3 = 0;
    public static int attrs_010101b3_7f03028b = 1;
    public static int attrs_010101b3_7f03028c = 2;
    public static int attrs_010101b3_7f03028d = 3;
    public static int attrs_010101b3_7f0302be = 4;
    public static int attrs_010101b3_7f0302c8 = 5;
    public static int attrs_010101b3_7f0302c9 = 6;
    public static int attrs_7f030214_7f030214 = 0;
    public static int attrs_7f030214_7f030215 = 1;
    public static int attrs_7f030214_7f030216 = 2;
    public static int attrs_7f030214_7f030217 = 3;
    public static int attrs_7f030214_7f030218 = 4;
    public static int attrs_7f030214_7f030219 = 5;
    public static int attrs_7f030214_7f03021a = 6;
    public static int attrs_01010532_01010532 = 0;
    public static int attrs_01010532_01010533 = 1;
    public static int attrs_01010532_0101053f = 2;
    public static int attrs_01010532_0101056f = 3;
    public static int attrs_01010532_01010570 = 4;
    public static int attrs_01010532_7f030212 = 5;
    public static int[] attrs_7f03027c = { 0x7f03027c, 0x7f03044b };

    public static int[] attrs_010101b3 = { 0x010101b3, 0x7f03028b, 0x7f03028c, 0x7f03028d, 0x7f0302be, 0x7f0302c8, 0x7f0302c9 };

    public static int[] attrs_7f030214 = { 0x7f030214, 0x7f030215, 0x7f030216, 0x7f030217, 0x7f030218, 0x7f030219, 0x7f03021a };

    public static int[] attrs_01010532 = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f030212, 0x7f03021b, 0x7f03021c, 0x7f03021d, 0x7f030503 };

    private styleable() {}
  }
}
