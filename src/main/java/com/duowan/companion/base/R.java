package com.duowan.companion.base;

public final class R {
  private R() {}
  public static final class anim {
    private anim() {}

    public static int a = 2130772027;

    public static int b = 2130772032;

    public static int c = 2130772033;
  }
  public static final class attr {
    private attr() {}

    public static int a = 2130903208;

    public static int b = 2130903209;

    public static int c = 2130903210;

    public static int d = 2130903211;

    public static int e = 2130903212;

    public static int f = 2130903213;

    public static int g = 2130903214;

    public static int h = 2130903215;

    public static int i = 2130903216;

    public static int j = 2130903481;

    public static int k = 2130903484;

    public static int l = 2130903486;

    public static int m = 2130903489;

    public static int n = 2130903493;

    public static int o = 2130903678;

    public static int p = 2130903679;

    public static int q = 2130903680;

    public static int r = 2130903681;

    public static int s = 2130903682;

    public static int t = 2130903683;

    public static int u = 2130903684;

    public static int v = 2130904004;

    public static int w = 2130904005;

    public static int x = 2130904006;

    public static int y = 2130904007;

    public static int z = 2130904008;
  }
  public static final class color {
    private color() {}

    public static int A = 2131034186;

    public static int A0 = 2131034389;

    public static int B = 2131034197;

    public static int B0 = 2131034390;
    public static int dark_bar_color = com.yy.dorlania.R.color.dark_bar_color;
    public static int feedback_text_color = com.yy.dorlania.R.color.feedback_text_color;
    public static int translucent_bar_color = com.yy.dorlania.R.color.translucent_bar_color;

    public static int C = 2131034198;

    public static int C0 = 2131034391;

    public static int D = 2131034203;

    public static int D0 = 2131034392;

    public static int E = 2131034213;

    public static int E0 = 2131034393;

    public static int F = 2131034214;

    public static int F0 = 2131034435;

    public static int G = 2131034215;

    public static int G0 = 2131034436;

    public static int H = 2131034233;

    public static int H0 = 2131034437;

    public static int I = 2131034234;

    public static int I0 = 2131034439;

    public static int J = 2131034235;

    public static int J0 = 2131034440;

    public static int K = 2131034262;

    public static int K0 = 2131034441;

    public static int L = 2131034263;

    public static int L0 = 2131034442;

    public static int M = 2131034264;

    public static int M0 = 2131034443;

    public static int N = 2131034265;

    public static int N0 = 2131034477;

    public static int O = 2131034266;

    public static int O0 = 2131034480;

    public static int P = 2131034267;

    public static int P0 = 2131034481;

    public static int Q = 2131034270;

    public static int Q0 = 2131034492;

    public static int R = 2131034271;

    public static int R0 = 2131034508;

    public static int S = 2131034276;

    public static int S0 = 2131034509;

    public static int T = 2131034277;

    public static int T0 = 2131034528;

    public static int U = 2131034278;

    public static int U0 = 2131034532;

    public static int V = 2131034279;

    public static int V0 = 2131034533;

    public static int W = 2131034280;

    public static int W0 = 2131034689;

    public static int X = 2131034281;

    public static int X0 = 2131034690;

    public static int Y = 2131034282;

    public static int Y0 = 2131034698;

    public static int Z = 2131034283;

    public static int Z0 = 2131034704;

    public static int a = 2131034112;

    public static int a0 = 2131034286;

    public static int a1 = 2131034709;

    public static int b = 2131034113;

    public static int b0 = 2131034287;

    public static int b1 = 2131034716;

    public static int c = 2131034114;

    public static int c0 = 2131034288;

    public static int c1 = 2131034721;

    public static int d = 2131034115;

    public static int d0 = 2131034289;

    public static int d1 = 2131034722;

    public static int e = 2131034116;

    public static int e0 = 2131034290;

    public static int e1 = 2131034723;

    public static int f = 2131034117;

    public static int f0 = 2131034291;

    public static int f1 = 2131034725;

    public static int g = 2131034118;

    public static int g0 = 2131034297;

    public static int g1 = 2131034736;

    public static int h = 2131034119;

    public static int h0 = 2131034298;

    public static int h1 = 2131034740;

    public static int i = 2131034120;

    public static int i0 = 2131034299;

    public static int j = 2131034121;

    public static int j0 = 2131034300;

    public static int k = 2131034122;

    public static int k0 = 2131034301;

    public static int l = 2131034123;

    public static int l0 = 2131034302;

    public static int m = 2131034124;

    public static int m0 = 2131034305;

    public static int n = 2131034125;

    public static int n0 = 2131034306;

    public static int o = 2131034126;

    public static int o0 = 2131034307;

    public static int p = 2131034127;

    public static int p0 = 2131034310;

    public static int q = 2131034128;

    public static int q0 = 2131034311;

    public static int r = 2131034129;

    public static int r0 = 2131034380;

    public static int s = 2131034130;

    public static int s0 = 2131034381;

    public static int t = 2131034131;

    public static int t0 = 2131034382;

    public static int u = 2131034132;

    public static int u0 = 2131034383;

    public static int v = 2131034133;

    public static int v0 = 2131034384;

    public static int w = 2131034171;

    public static int w0 = 2131034385;

    public static int x = 2131034177;

    public static int x0 = 2131034386;

    public static int y = 2131034184;

    public static int y0 = 2131034387;

    public static int z = 2131034185;

    public static int z0 = 2131034388;
  }
  public static final class dimen {
    private dimen() {}

    public static int a = 2131099733;

    public static int b = 2131099734;

    public static int c = 2131099735;

    public static int d = 2131099742;

    public static int e = 2131099743;

    public static int f = 2131099798;

    public static int g = 2131099800;

    public static int h = 2131099801;

    public static int i = 2131099802;

    public static int j = 2131099803;

    public static int k = 2131099806;

    public static int l = 2131099808;

    public static int m = 2131099810;

    public static int n = 2131099811;

    public static int o = 2131099823;

    public static int p = 2131099824;

    public static int q = 2131099832;

    public static int r = 2131099833;

    public static int s = 2131100036;

    public static int t = 2131100037;

    public static int u = 2131100038;
  }
  public static final class drawable {
    private drawable() {}

    public static int A = 2131165623;

    public static int B = 2131165629;

    public static int C = 2131165644;

    public static int D = 2131165645;

    public static int E = 2131165646;

    public static int F = 2131165647;

    public static int G = 2131165648;

    public static int H = 2131165796;

    public static int I = 2131165816;

    public static int J = 2131165834;

    public static int K = 2131165838;

    public static int L = 2131165839;

    public static int M = 2131165840;

    public static int N = 2131165841;

    public static int O = 2131165842;

    public static int P = 2131165843;

    public static int Q = 2131165844;

    public static int a = 2131165274;

    public static int b = 2131165304;

    public static int c = 2131165305;

    public static int d = 2131165310;

    public static int e = 2131165466;

    public static int f = 2131165490;

    public static int g = 2131165491;

    public static int h = 2131165494;

    public static int i = 2131165502;

    public static int j = 2131165503;

    public static int k = 2131165504;

    public static int l = 2131165507;

    public static int m = 2131165509;

    public static int n = 2131165523;

    public static int o = 2131165526;

    public static int p = 2131165553;

    public static int q = 2131165583;

    public static int r = 2131165584;

    public static int s = 2131165585;

    public static int t = 2131165601;

    public static int u = 2131165602;

    public static int v = 2131165603;

    public static int w = 2131165604;

    public static int x = 2131165605;

    public static int y = 2131165609;

    public static int z = 2131165614;
  }
  public static final class id {
    private id() {}

    public static int A = 2131231948;

    public static int B = 2131231951;

    public static int C = 2131231964;

    public static int D = 2131231965;

    public static int E = 2131231976;

    public static int F = 2131231984;

    public static int G = 2131232017;

    public static int H = 2131232071;

    public static int I = 2131232072;

    public static int J = 2131232073;

    public static int a = 2131230861;

    public static int b = 2131230874;

    public static int c = 2131230887;

    public static int d = 2131230892;

    public static int e = 2131230929;

    public static int f = 2131231214;

    public static int g = 2131231293;

    public static int h = 2131231328;

    public static int i = 2131231331;

    public static int j = 2131231333;

    public static int k = 2131231339;

    public static int l = 2131231367;

    public static int m = 2131231368;

    public static int n = 2131231404;

    public static int o = 2131231433;

    public static int p = 2131231678;

    public static int q = 2131231680;

    public static int r = 2131231689;

    public static int s = 2131231694;

    public static int t = 2131231757;

    public static int u = 2131231788;

    public static int v = 2131231892;

    public static int w = 2131231897;

    public static int x = 2131231915;

    public static int y = 2131231925;

    public static int z = 2131231947;
  }
  public static final class layout {
    private layout() {}

    public static int a = 2131427358;

    public static int b = 2131427458;

    public static int c = 2131427492;

    public static int d = 2131427493;

    public static int e = 2131427515;

    public static int f = 2131427516;

    public static int g = 2131427530;

    public static int h = 2131427534;

    public static int i = 2131427539;

    public static int j = 2131427546;

    public static int k = 2131427549;

    public static int l = 2131427550;

    public static int m = 2131427785;

    public static int n = 2131427786;

    public static int o = 2131427787;

    public static int p = 2131427788;

    public static int q = 2131427789;
  }
  public static final class string {
    private string() {}

    public static int a = 2131689524;

    public static int b = 2131689823;

    public static int c = 2131690037;

    public static int d = 2131690042;

    public static int e = 2131690050;

    public static int f = 2131690063;

    public static int g = 2131690064;

    public static int h = 2131690066;

    public static int i = 2131690069;

    public static int j = 2131690073;

    public static int k = 2131690084;

    public static int l = 2131690085;

    public static int m = 2131690086;

    public static int n = 2131690087;

    public static int o = 2131690092;

    public static int p = 2131690099;

    public static int q = 2131690100;

    public static int r = 2131690101;

    public static int s = 2131690102;

    public static int t = 2131690103;

    public static int u = 2131690106;

    public static int v = 2131690107;
  }
  public static final class style {
    private style() {}

    public static int a = 2131755248;

    public static int b = 2131755254;

    public static int c = 2131755256;

    public static int d = 2131755259;

    public static int e = 2131755262;

    public static int f = 2131755775;

    public static int g = 2131755784;

    public static int h = 2131755787;
  }
  public static final class styleable {
    private styleable() {}

    public static int[] a = {2130903208, 2130903209, 2130903210, 2130903211, 2130903212, 2130903213, 2130903214,
            2130903215, 2130903216};

    public static int b;

    public static int c = 1;

    public static int d = 2;

    public static int e = 3;

    public static int f = 4;

    public static int g = 5;

    public static int h = 6;

    public static int i = 7;

    public static int j = 8;

    public static int[] k = {2130903481, 2130903484, 2130903486, 2130903489, 2130903493};

    public static int l;

    public static int m = 1;

    public static int n = 2;

    public static int o = 3;

    public static int p = 4;

    public static int[] q = {2130903678, 2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903684};

    public static int r;

    public static int s = 1;

    public static int t = 2;

    public static int u = 3;

    public static int v = 4;

    public static int w = 5;

    public static int x = 6;

    public static int[] y = {2130904004, 2130904005, 2130904006, 2130904007, 2130904008};

    public static int z;

    public static int A = 1;

    public static int B = 2;

    public static int C = 3;

    public static int D = 4;
  }
}
