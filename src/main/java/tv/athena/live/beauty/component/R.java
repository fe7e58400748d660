package tv.athena.live.beauty.component;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int a = 2130771968;

    public static int b = 2130771969;

    public static int c = 2130771970;

    public static int d = 2130771971;

    public static int e = 2130771972;

    public static int f = 2130771973;

    public static int g = 2130771974;

    public static int h = 2130771975;

    public static int i = 2130771976;

    public static int j = 2130771977;

    public static int k = 2130771978;

    public static int l = 2130771979;

    public static int m = 2130771985;

    public static int n = 2130771986;

    public static int o = 2130771987;

    public static int p = 2130771988;

    public static int q = 2130771989;

    public static int r = 2130771990;

    public static int s = 2130771991;

    public static int t = 2130771992;

    public static int u = 2130771993;

    public static int v = 2130771994;

    public static int w = 2130771995;

    public static int x = 2130771996;

    public static int y = 2130772011;
  }

  public static final class animator {
    private animator() {}

    public static int a = 2130837509;

    public static int b = 2130837510;

    public static int c = 2130837511;

    public static int d = 2130837512;

    public static int e = 2130837513;

    public static int f = 2130837514;
  }

  public static final class attr {
    private attr() {}

    public static int A = 2130903091;

    public static int A0 = 2130903256;

    public static int A1 = 2130903393;

    public static int A2 = 2130903496;

    public static int A3 = 2130903608;

    public static int A4 = 2130903723;

    public static int A5 = 2130903789;

    public static int A6 = 2130903895;

    public static int A7 = 2130904033;

    public static int A8 = 2130904208;

    public static int A9 = 2130904311;

    public static int B = 2130903092;

    public static int B0 = 2130903257;

    public static int B1 = 2130903394;

    public static int B2 = 2130903497;

    public static int B3 = 2130903614;

    public static int B4 = 2130903724;

    public static int B5 = 2130903811;

    public static int B6 = 2130903896;

    public static int B7 = 2130904034;

    public static int B8 = 2130904210;

    public static int B9 = 2130904312;

    public static int C = 2130903093;

    public static int C0 = 2130903258;

    public static int C1 = 2130903395;

    public static int C2 = 2130903498;

    public static int C3 = 2130903615;

    public static int C4 = 2130903725;

    public static int C5 = 2130903813;

    public static int C6 = 2130903898;

    public static int C7 = 2130904035;

    public static int C8 = 2130904211;

    public static int C9 = 2130904313;

    public static int D = 2130903094;

    public static int D0 = 2130903259;

    public static int D1 = 2130903396;

    public static int D2 = 2130903500;

    public static int D3 = 2130903616;

    public static int D4 = 2130903726;

    public static int D5 = 2130903815;

    public static int D6 = 2130903899;

    public static int D7 = 2130904036;

    public static int D8 = 2130904212;

    public static int D9 = 2130904314;

    public static int E = 2130903096;

    public static int E0 = 2130903261;

    public static int E1 = 2130903397;

    public static int E2 = 2130903501;

    public static int E3 = 2130903620;

    public static int E4 = 2130903727;

    public static int E5 = 2130903819;

    public static int E6 = 2130903900;

    public static int E7 = 2130904044;

    public static int E8 = 2130904214;

    public static int E9 = 2130904315;

    public static int F = 2130903097;

    public static int F0 = 2130903262;

    public static int F1 = 2130903398;

    public static int F2 = 2130903502;

    public static int F3 = 2130903621;

    public static int F4 = 2130903728;

    public static int F5 = 2130903820;

    public static int F6 = 2130903907;

    public static int F7 = 2130904045;

    public static int F8 = 2130904215;

    public static int F9 = 2130904316;

    public static int G = 2130903098;

    public static int G0 = 2130903263;

    public static int G1 = 2130903399;

    public static int G2 = 2130903503;

    public static int G3 = 2130903624;

    public static int G4 = 2130903729;

    public static int G5 = 2130903837;

    public static int G6 = 2130903908;

    public static int G7 = 2130904051;

    public static int G8 = 2130904216;

    public static int G9 = 2130904317;

    public static int H = 2130903099;

    public static int H0 = 2130903264;

    public static int H1 = 2130903400;

    public static int H2 = 2130903522;

    public static int H3 = 2130903625;

    public static int H4 = 2130903730;

    public static int H5 = 2130903839;

    public static int H6 = 2130903914;

    public static int H7 = 2130904052;

    public static int H8 = 2130904217;

    public static int H9 = 2130904318;

    public static int I = 2130903101;

    public static int I0 = 2130903274;

    public static int I1 = 2130903407;

    public static int I2 = 2130903540;

    public static int I3 = 2130903626;

    public static int I4 = 2130903731;

    public static int I5 = 2130903841;

    public static int I6 = 2130903915;

    public static int I7 = 2130904053;

    public static int I8 = 2130904220;

    public static int I9 = 2130904319;

    public static int J = 2130903102;

    public static int J0 = 2130903275;

    public static int J1 = 2130903408;

    public static int J2 = 2130903541;

    public static int J3 = 2130903627;

    public static int J4 = 2130903732;

    public static int J5 = 2130903842;

    public static int J6 = 2130903916;

    public static int J7 = 2130904054;

    public static int J8 = 2130904221;

    public static int J9 = 2130904320;

    public static int K = 2130903114;

    public static int K0 = 2130903276;

    public static int K1 = 2130903409;

    public static int K2 = 2130903542;

    public static int K3 = 2130903628;

    public static int K4 = 2130903733;

    public static int K5 = 2130903844;

    public static int K6 = 2130903917;

    public static int K7 = 2130904055;

    public static int K8 = 2130904222;

    public static int K9 = 2130904321;

    public static int L = 2130903115;

    public static int L0 = 2130903277;

    public static int L1 = 2130903441;

    public static int L2 = 2130903543;

    public static int L3 = 2130903631;

    public static int L4 = 2130903734;

    public static int L5 = 2130903845;

    public static int L6 = 2130903918;

    public static int L7 = 2130904056;

    public static int L8 = 2130904223;

    public static int L9 = 2130904322;

    public static int M = 2130903116;

    public static int M0 = 2130903278;

    public static int M1 = 2130903442;

    public static int M2 = 2130903544;

    public static int M3 = 2130903632;

    public static int M4 = 2130903735;

    public static int M5 = 2130903846;

    public static int M6 = 2130903919;

    public static int M7 = 2130904057;

    public static int M8 = 2130904224;

    public static int M9 = 2130904323;

    public static int N = 2130903117;

    public static int N0 = 2130903279;

    public static int N1 = 2130903446;

    public static int N2 = 2130903546;

    public static int N3 = 2130903645;

    public static int N4 = 2130903736;

    public static int N5 = 2130903847;

    public static int N6 = 2130903920;

    public static int N7 = 2130904066;

    public static int N8 = 2130904226;

    public static int N9 = 2130904325;

    public static int O = 2130903119;

    public static int O0 = 2130903280;

    public static int O1 = 2130903447;

    public static int O2 = 2130903551;

    public static int O3 = 2130903659;

    public static int O4 = 2130903737;

    public static int O5 = 2130903848;

    public static int O6 = 2130903922;

    public static int O7 = 2130904067;

    public static int O8 = 2130904230;

    public static int O9 = 2130904341;

    public static int P = 2130903120;

    public static int P0 = 2130903281;

    public static int P1 = 2130903448;

    public static int P2 = 2130903552;

    public static int P3 = 2130903675;

    public static int P4 = 2130903738;

    public static int P5 = 2130903849;

    public static int P6 = 2130903924;

    public static int P7 = 2130904069;

    public static int P8 = 2130904233;

    public static int P9 = 2130904342;

    public static int Q = 2130903121;

    public static int Q0 = 2130903282;

    public static int Q1 = 2130903449;

    public static int Q2 = 2130903553;

    public static int Q3 = 2130903676;

    public static int Q4 = 2130903739;

    public static int Q5 = 2130903850;

    public static int Q6 = 2130903925;

    public static int Q7 = 2130904071;

    public static int Q8 = 2130904235;

    public static int Q9 = 2130904343;

    public static int R = 2130903122;

    public static int R0 = 2130903283;

    public static int R1 = 2130903450;

    public static int R2 = 2130903554;

    public static int R3 = 2130903686;

    public static int R4 = 2130903740;

    public static int R5 = 2130903852;

    public static int R6 = 2130903926;

    public static int R7 = 2130904073;

    public static int R8 = 2130904236;

    public static int R9 = 2130904344;

    public static int S = 2130903123;

    public static int S0 = 2130903286;

    public static int S1 = 2130903451;

    public static int S2 = 2130903555;

    public static int S3 = 2130903687;

    public static int S4 = 2130903741;

    public static int S5 = 2130903853;

    public static int S6 = 2130903927;

    public static int S7 = 2130904074;

    public static int S8 = 2130904237;

    public static int S9 = 2130904345;

    public static int T = 2130903124;

    public static int T0 = 2130903290;

    public static int T1 = 2130903452;

    public static int T2 = 2130903556;

    public static int T3 = 2130903688;

    public static int T4 = 2130903742;

    public static int T5 = 2130903854;

    public static int T6 = 2130903931;

    public static int T7 = 2130904076;

    public static int T8 = 2130904238;

    public static int T9 = 2130904346;

    public static int U = 2130903128;

    public static int U0 = 2130903297;

    public static int U1 = 2130903453;

    public static int U2 = 2130903557;

    public static int U3 = 2130903689;

    public static int U4 = 2130903743;

    public static int U5 = 2130903855;

    public static int U6 = 2130903932;

    public static int U7 = 2130904079;

    public static int U8 = 2130904239;

    public static int U9 = 2130904347;

    public static int V = 2130903129;

    public static int V0 = 2130903322;

    public static int V1 = 2130903454;

    public static int V2 = 2130903558;

    public static int V3 = 2130903690;

    public static int V4 = 2130903744;

    public static int V5 = 2130903856;

    public static int V6 = 2130903993;

    public static int V7 = 2130904083;

    public static int V8 = 2130904243;

    public static int V9 = 2130904348;

    public static int W = 2130903133;

    public static int W0 = 2130903323;

    public static int W1 = 2130903455;

    public static int W2 = 2130903559;

    public static int W3 = 2130903691;

    public static int W4 = 2130903745;

    public static int W5 = 2130903857;

    public static int W6 = 2130903994;

    public static int W7 = 2130904084;

    public static int W8 = 2130904244;

    public static int W9 = 2130904349;

    public static int X = 2130903134;

    public static int X0 = 2130903324;

    public static int X1 = 2130903456;

    public static int X2 = 2130903560;

    public static int X3 = 2130903692;

    public static int X4 = 2130903746;

    public static int X5 = 2130903858;

    public static int X6 = 2130903995;

    public static int X7 = 2130904085;

    public static int X8 = 2130904245;

    public static int X9 = 2130904350;

    public static int Y = 2130903138;

    public static int Y0 = 2130903325;

    public static int Y1 = 2130903461;

    public static int Y2 = 2130903561;

    public static int Y3 = 2130903693;

    public static int Y4 = 2130903747;

    public static int Y5 = 2130903859;

    public static int Y6 = 2130903996;

    public static int Y7 = 2130904086;

    public static int Y8 = 2130904246;

    public static int Y9 = 2130904351;

    public static int Z = 2130903140;

    public static int Z0 = 2130903326;

    public static int Z1 = 2130903462;

    public static int Z2 = 2130903562;

    public static int Z3 = 2130903696;

    public static int Z4 = 2130903748;

    public static int Z5 = 2130903860;

    public static int Z6 = 2130903997;

    public static int Z7 = 2130904087;

    public static int Z8 = 2130904247;

    public static int Z9 = 2130904352;

    public static int a = 2130903064;

    public static int a0 = 2130903141;

    public static int a1 = 2130903327;

    public static int a2 = 2130903463;

    public static int a3 = 2130903563;

    public static int a4 = 2130903697;

    public static int a5 = 2130903749;

    public static int a6 = 2130903861;

    public static int a7 = 2130903998;

    public static int a8 = 2130904088;

    public static int a9 = 2130904249;

    public static int aa = 2130904353;

    public static int b = 2130903065;

    public static int b0 = 2130903144;

    public static int b1 = 2130903339;

    public static int b2 = 2130903464;

    public static int b3 = 2130903564;

    public static int b4 = 2130903698;

    public static int b5 = 2130903750;

    public static int b6 = 2130903862;

    public static int b7 = 2130903999;

    public static int b8 = 2130904089;

    public static int b9 = 2130904250;

    public static int ba = 2130904354;

    public static int c = 2130903066;

    public static int c0 = 2130903145;

    public static int c1 = 2130903340;

    public static int c2 = 2130903465;

    public static int c3 = 2130903565;

    public static int c4 = 2130903699;

    public static int c5 = 2130903751;

    public static int c6 = 2130903863;

    public static int c7 = 2130904001;

    public static int c8 = 2130904090;

    public static int c9 = 2130904251;

    public static int ca = 2130904363;

    public static int d = 2130903067;

    public static int d0 = 2130903146;

    public static int d1 = 2130903341;

    public static int d2 = 2130903466;

    public static int d3 = 2130903566;

    public static int d4 = 2130903700;

    public static int d5 = 2130903752;

    public static int d6 = 2130903864;

    public static int d7 = 2130904002;

    public static int d8 = 2130904091;

    public static int d9 = 2130904252;

    public static int da = 2130904364;

    public static int e = 2130903068;

    public static int e0 = 2130903147;

    public static int e1 = 2130903348;

    public static int e2 = 2130903467;

    public static int e3 = 2130903567;

    public static int e4 = 2130903701;

    public static int e5 = 2130903753;

    public static int e6 = 2130903865;

    public static int e7 = 2130904003;

    public static int e8 = 2130904092;

    public static int e9 = 2130904253;

    public static int ea = 2130904365;

    public static int f = 2130903069;

    public static int f0 = 2130903148;

    public static int f1 = 2130903349;

    public static int f2 = 2130903468;

    public static int f3 = 2130903568;

    public static int f4 = 2130903702;

    public static int f5 = 2130903755;

    public static int f6 = 2130903866;

    public static int f7 = 2130904009;

    public static int f8 = 2130904095;

    public static int f9 = 2130904254;

    public static int fa = 2130904366;

    public static int g = 2130903070;

    public static int g0 = 2130903149;

    public static int g1 = 2130903350;

    public static int g2 = 2130903469;

    public static int g3 = 2130903569;

    public static int g4 = 2130903703;

    public static int g5 = 2130903756;

    public static int g6 = 2130903867;

    public static int g7 = 2130904010;

    public static int g8 = 2130904126;

    public static int g9 = 2130904255;

    public static int ga = 2130904367;

    public static int h = 2130903071;

    public static int h0 = 2130903155;

    public static int h1 = 2130903353;

    public static int h2 = 2130903472;

    public static int h3 = 2130903570;

    public static int h4 = 2130903704;

    public static int h5 = 2130903759;

    public static int h6 = 2130903868;

    public static int h7 = 2130904011;

    public static int h8 = 2130904127;

    public static int h9 = 2130904256;

    public static int ha = 2130904368;

    public static int i = 2130903072;

    public static int i0 = 2130903162;

    public static int i1 = 2130903354;

    public static int i2 = 2130903473;

    public static int i3 = 2130903571;

    public static int i4 = 2130903705;

    public static int i5 = 2130903765;

    public static int i6 = 2130903869;

    public static int i7 = 2130904012;

    public static int i8 = 2130904133;

    public static int i9 = 2130904257;

    public static int ia = 2130904369;

    public static int j = 2130903073;

    public static int j0 = 2130903163;

    public static int j1 = 2130903355;

    public static int j2 = 2130903474;

    public static int j3 = 2130903572;

    public static int j4 = 2130903706;

    public static int j5 = 2130903766;

    public static int j6 = 2130903876;

    public static int j7 = 2130904013;

    public static int j8 = 2130904139;

    public static int j9 = 2130904259;

    public static int ja = 2130904370;

    public static int k = 2130903074;

    public static int k0 = 2130903164;

    public static int k1 = 2130903356;

    public static int k2 = 2130903475;

    public static int k3 = 2130903573;

    public static int k4 = 2130903707;

    public static int k5 = 2130903773;

    public static int k6 = 2130903877;

    public static int k7 = 2130904014;

    public static int k8 = 2130904144;

    public static int k9 = 2130904261;

    public static int ka = 2130904371;

    public static int l = 2130903075;

    public static int l0 = 2130903165;

    public static int l1 = 2130903357;

    public static int l2 = 2130903476;

    public static int l3 = 2130903574;

    public static int l4 = 2130903708;

    public static int l5 = 2130903774;

    public static int l6 = 2130903878;

    public static int l7 = 2130904015;

    public static int l8 = 2130904145;

    public static int l9 = 2130904262;

    public static int la = 2130904372;

    public static int m = 2130903076;

    public static int m0 = 2130903191;

    public static int m1 = 2130903358;

    public static int m2 = 2130903477;

    public static int m3 = 2130903575;

    public static int m4 = 2130903709;

    public static int m5 = 2130903775;

    public static int m6 = 2130903880;

    public static int m7 = 2130904016;

    public static int m8 = 2130904146;

    public static int m9 = 2130904263;

    public static int n = 2130903077;

    public static int n0 = 2130903192;

    public static int n1 = 2130903359;

    public static int n2 = 2130903478;

    public static int n3 = 2130903576;

    public static int n4 = 2130903710;

    public static int n5 = 2130903776;

    public static int n6 = 2130903881;

    public static int n7 = 2130904017;

    public static int n8 = 2130904147;

    public static int n9 = 2130904264;

    public static int o = 2130903078;

    public static int o0 = 2130903193;

    public static int o1 = 2130903360;

    public static int o2 = 2130903479;

    public static int o3 = 2130903577;

    public static int o4 = 2130903711;

    public static int o5 = 2130903777;

    public static int o6 = 2130903883;

    public static int o7 = 2130904018;

    public static int o8 = 2130904148;

    public static int o9 = 2130904265;

    public static int p = 2130903079;

    public static int p0 = 2130903194;

    public static int p1 = 2130903367;

    public static int p2 = 2130903480;

    public static int p3 = 2130903578;

    public static int p4 = 2130903712;

    public static int p5 = 2130903778;

    public static int p6 = 2130903884;

    public static int p7 = 2130904022;

    public static int p8 = 2130904149;

    public static int p9 = 2130904266;

    public static int q = 2130903080;

    public static int q0 = 2130903217;

    public static int q1 = 2130903368;

    public static int q2 = 2130903482;

    public static int q3 = 2130903579;

    public static int q4 = 2130903713;

    public static int q5 = 2130903779;

    public static int q6 = 2130903885;

    public static int q7 = 2130904023;

    public static int q8 = 2130904150;

    public static int q9 = 2130904267;

    public static int r = 2130903081;

    public static int r0 = 2130903221;

    public static int r1 = 2130903375;

    public static int r2 = 2130903483;

    public static int r3 = 2130903580;

    public static int r4 = 2130903714;

    public static int r5 = 2130903780;

    public static int r6 = 2130903886;

    public static int r7 = 2130904024;

    public static int r8 = 2130904151;

    public static int r9 = 2130904268;

    public static int s = 2130903082;

    public static int s0 = 2130903222;

    public static int s1 = 2130903376;

    public static int s2 = 2130903485;

    public static int s3 = 2130903581;

    public static int s4 = 2130903715;

    public static int s5 = 2130903781;

    public static int s6 = 2130903887;

    public static int s7 = 2130904025;

    public static int s8 = 2130904152;

    public static int s9 = 2130904269;

    public static int t = 2130903083;

    public static int t0 = 2130903227;

    public static int t1 = 2130903386;

    public static int t2 = 2130903487;

    public static int t3 = 2130903583;

    public static int t4 = 2130903716;

    public static int t5 = 2130903782;

    public static int t6 = 2130903888;

    public static int t7 = 2130904026;

    public static int t8 = 2130904153;

    public static int t9 = 2130904304;

    public static int u = 2130903085;

    public static int u0 = 2130903246;

    public static int u1 = 2130903387;

    public static int u2 = 2130903488;

    public static int u3 = 2130903585;

    public static int u4 = 2130903717;

    public static int u5 = 2130903783;

    public static int u6 = 2130903889;

    public static int u7 = 2130904027;

    public static int u8 = 2130904154;

    public static int u9 = 2130904305;

    public static int v = 2130903086;

    public static int v0 = 2130903251;

    public static int v1 = 2130903388;

    public static int v2 = 2130903490;

    public static int v3 = 2130903586;

    public static int v4 = 2130903718;

    public static int v5 = 2130903784;

    public static int v6 = 2130903890;

    public static int v7 = 2130904028;

    public static int v8 = 2130904191;

    public static int v9 = 2130904306;

    public static int w = 2130903087;

    public static int w0 = 2130903252;

    public static int w1 = 2130903389;

    public static int w2 = 2130903491;

    public static int w3 = 2130903592;

    public static int w4 = 2130903719;

    public static int w5 = 2130903785;

    public static int w6 = 2130903891;

    public static int w7 = 2130904029;

    public static int w8 = 2130904193;

    public static int w9 = 2130904307;

    public static int x = 2130903088;

    public static int x0 = 2130903253;

    public static int x1 = 2130903390;

    public static int x2 = 2130903492;

    public static int x3 = 2130903598;

    public static int x4 = 2130903720;

    public static int x5 = 2130903786;

    public static int x6 = 2130903892;

    public static int x7 = 2130904030;

    public static int x8 = 2130904194;

    public static int x9 = 2130904308;

    public static int y = 2130903089;

    public static int y0 = 2130903254;

    public static int y1 = 2130903391;

    public static int y2 = 2130903494;

    public static int y3 = 2130903604;

    public static int y4 = 2130903721;

    public static int y5 = 2130903787;

    public static int y6 = 2130903893;

    public static int y7 = 2130904031;

    public static int y8 = 2130904195;

    public static int y9 = 2130904309;

    public static int z = 2130903090;

    public static int z0 = 2130903255;

    public static int z1 = 2130903392;

    public static int z2 = 2130903495;

    public static int z3 = 2130903605;

    public static int z4 = 2130903722;

    public static int z5 = 2130903788;

    public static int z6 = 2130903894;

    public static int z7 = 2130904032;

    public static int z8 = 2130904196;

    public static int z9 = 2130904310;
  }

  public static final class bool {
    private bool() {}

    public static int a = 2130968576;

    public static int b = 2130968577;
  }

  public static final class color {
    private color() {}

    public static int A = 2131034160;

    public static int A0 = 2131034661;

    public static int B = 2131034169;

    public static int B0 = 2131034662;

    public static int C = 2131034170;

    public static int C0 = 2131034663;

    public static int D = 2131034172;

    public static int D0 = 2131034664;

    public static int E = 2131034173;

    public static int E0 = 2131034676;

    public static int F = 2131034174;

    public static int F0 = 2131034677;

    public static int G = 2131034175;

    public static int G0 = 2131034684;

    public static int H = 2131034189;

    public static int H0 = 2131034685;

    public static int I = 2131034190;

    public static int I0 = 2131034686;

    public static int J = 2131034191;

    public static int J0 = 2131034687;

    public static int K = 2131034192;

    public static int K0 = 2131034710;

    public static int L = 2131034193;

    public static int L0 = 2131034711;

    public static int M = 2131034194;

    public static int M0 = 2131034712;

    public static int N = 2131034221;

    public static int N0 = 2131034713;

    public static int O = 2131034222;

    public static int O0 = 2131034714;

    public static int P = 2131034223;

    public static int P0 = 2131034715;

    public static int Q = 2131034224;

    public static int Q0 = 2131034737;

    public static int R = 2131034225;

    public static int R0 = 2131034738;

    public static int S = 2131034226;

    public static int T = 2131034228;

    public static int U = 2131034230;

    public static int V = 2131034236;

    public static int W = 2131034237;

    public static int X = 2131034444;

    public static int Y = 2131034445;

    public static int Z = 2131034446;

    public static int a = 2131034134;

    public static int a0 = 2131034447;

    public static int b = 2131034135;

    public static int b0 = 2131034478;

    public static int c = 2131034136;

    public static int c0 = 2131034479;

    public static int d = 2131034137;

    public static int d0 = 2131034494;

    public static int e = 2131034138;

    public static int e0 = 2131034495;

    public static int f = 2131034139;

    public static int f0 = 2131034506;

    public static int g = 2131034140;

    public static int g0 = 2131034507;

    public static int h = 2131034141;

    public static int h0 = 2131034535;

    public static int i = 2131034142;

    public static int i0 = 2131034536;

    public static int j = 2131034143;

    public static int j0 = 2131034537;

    public static int k = 2131034144;

    public static int k0 = 2131034538;

    public static int l = 2131034145;

    public static int l0 = 2131034539;

    public static int m = 2131034146;

    public static int m0 = 2131034540;

    public static int n = 2131034147;

    public static int n0 = 2131034541;

    public static int o = 2131034148;

    public static int o0 = 2131034542;

    public static int p = 2131034149;

    public static int p0 = 2131034543;

    public static int q = 2131034150;

    public static int q0 = 2131034544;

    public static int r = 2131034151;

    public static int r0 = 2131034545;

    public static int s = 2131034152;

    public static int s0 = 2131034546;

    public static int t = 2131034153;

    public static int t0 = 2131034620;

    public static int u = 2131034154;

    public static int u0 = 2131034621;

    public static int v = 2131034155;

    public static int v0 = 2131034622;

    public static int w = 2131034156;

    public static int w0 = 2131034657;

    public static int x = 2131034157;

    public static int x0 = 2131034658;

    public static int y = 2131034158;

    public static int y0 = 2131034659;

    public static int z = 2131034159;

    public static int z0 = 2131034660;
  }

  public static final class dimen {
    private dimen() {}

    public static int A = 2131099674;

    public static int A0 = 2131099744;

    public static int B = 2131099675;

    public static int B0 = 2131099745;

    public static int C = 2131099676;

    public static int C0 = 2131099746;

    public static int D = 2131099677;

    public static int D0 = 2131099747;

    public static int E = 2131099678;

    public static int E0 = 2131099748;

    public static int F = 2131099679;

    public static int F0 = 2131099749;

    public static int G = 2131099680;

    public static int G0 = 2131099750;

    public static int H = 2131099681;

    public static int H0 = 2131099815;

    public static int I = 2131099682;

    public static int I0 = 2131099816;

    public static int J = 2131099683;

    public static int J0 = 2131099820;

    public static int K = 2131099684;

    public static int K0 = 2131099821;

    public static int L = 2131099685;

    public static int L0 = 2131099822;

    public static int M = 2131099686;

    public static int M0 = 2131099825;

    public static int N = 2131099687;

    public static int N0 = 2131099826;

    public static int O = 2131099688;

    public static int O0 = 2131099827;

    public static int P = 2131099689;

    public static int P0 = 2131099828;

    public static int Q = 2131099690;

    public static int Q0 = 2131099829;

    public static int R = 2131099691;

    public static int R0 = 2131099830;

    public static int S = 2131099692;

    public static int S0 = 2131099831;

    public static int T = 2131099693;

    public static int T0 = 2131099836;

    public static int U = 2131099694;

    public static int U0 = 2131099837;

    public static int V = 2131099695;

    public static int V0 = 2131099838;

    public static int W = 2131099696;

    public static int W0 = 2131099992;

    public static int X = 2131099697;

    public static int X0 = 2131099993;

    public static int Y = 2131099698;

    public static int Y0 = 2131099994;

    public static int Z = 2131099699;

    public static int Z0 = 2131099995;

    public static int a = 2131099648;

    public static int a0 = 2131099700;

    public static int a1 = 2131099996;

    public static int b = 2131099649;

    public static int b0 = 2131099701;

    public static int b1 = 2131099997;

    public static int c = 2131099650;

    public static int c0 = 2131099702;

    public static int c1 = 2131099998;

    public static int d = 2131099651;

    public static int d0 = 2131099703;

    public static int d1 = 2131099999;

    public static int e = 2131099652;

    public static int e0 = 2131099704;

    public static int e1 = 2131100000;

    public static int f = 2131099653;

    public static int f0 = 2131099705;

    public static int f1 = 2131100001;

    public static int g = 2131099654;

    public static int g0 = 2131099706;

    public static int g1 = 2131100002;

    public static int h = 2131099655;

    public static int h0 = 2131099710;

    public static int h1 = 2131100003;

    public static int i = 2131099656;

    public static int i0 = 2131099711;

    public static int i1 = 2131100004;

    public static int j = 2131099657;

    public static int j0 = 2131099712;

    public static int j1 = 2131100005;

    public static int k = 2131099658;

    public static int k0 = 2131099713;

    public static int k1 = 2131100006;

    public static int l = 2131099659;

    public static int l0 = 2131099714;

    public static int l1 = 2131100039;

    public static int m = 2131099660;

    public static int m0 = 2131099715;

    public static int m1 = 2131100040;

    public static int n = 2131099661;

    public static int n0 = 2131099716;

    public static int n1 = 2131100041;

    public static int o = 2131099662;

    public static int o0 = 2131099717;

    public static int o1 = 2131100042;

    public static int p = 2131099663;

    public static int p0 = 2131099718;

    public static int p1 = 2131100043;

    public static int q = 2131099664;

    public static int q0 = 2131099719;

    public static int q1 = 2131100044;

    public static int r = 2131099665;

    public static int r0 = 2131099720;

    public static int r1 = 2131100045;

    public static int s = 2131099666;

    public static int s0 = 2131099721;

    public static int s1 = 2131100046;

    public static int t = 2131099667;

    public static int t0 = 2131099722;

    public static int u = 2131099668;

    public static int u0 = 2131099723;

    public static int v = 2131099669;

    public static int v0 = 2131099724;

    public static int w = 2131099670;

    public static int w0 = 2131099725;

    public static int x = 2131099671;

    public static int x0 = 2131099726;

    public static int y = 2131099672;

    public static int y0 = 2131099727;

    public static int z = 2131099673;

    public static int z0 = 2131099728;
  }

  public static final class drawable {
    private drawable() {}

    public static int A = 2131165216;

    public static int A0 = 2131165326;

    public static int B = 2131165217;

    public static int B0 = 2131165327;

    public static int C = 2131165218;

    public static int C0 = 2131165328;

    public static int D = 2131165219;

    public static int D0 = 2131165329;

    public static int E = 2131165220;

    public static int E0 = 2131165330;

    public static int F = 2131165221;

    public static int F0 = 2131165334;

    public static int G = 2131165222;

    public static int G0 = 2131165335;

    public static int H = 2131165223;

    public static int H0 = 2131165336;

    public static int I = 2131165224;

    public static int I0 = 2131165339;

    public static int J = 2131165225;

    public static int J0 = 2131165340;

    public static int K = 2131165226;

    public static int K0 = 2131165341;

    public static int L = 2131165227;

    public static int L0 = 2131165342;

    public static int M = 2131165228;

    public static int M0 = 2131165343;

    public static int N = 2131165229;

    public static int N0 = 2131165344;

    public static int O = 2131165230;

    public static int O0 = 2131165352;

    public static int P = 2131165231;

    public static int P0 = 2131165356;

    public static int Q = 2131165232;

    public static int Q0 = 2131165357;

    public static int R = 2131165233;

    public static int R0 = 2131165358;

    public static int S = 2131165234;

    public static int S0 = 2131165363;

    public static int T = 2131165235;

    public static int T0 = 2131165369;

    public static int U = 2131165236;

    public static int U0 = 2131165370;

    public static int V = 2131165237;

    public static int V0 = 2131165371;

    public static int W = 2131165238;

    public static int W0 = 2131165376;

    public static int X = 2131165239;

    public static int X0 = 2131165407;

    public static int Y = 2131165240;

    public static int Y0 = 2131165408;

    public static int Z = 2131165241;

    public static int Z0 = 2131165429;

    public static int a = 2131165190;

    public static int a0 = 2131165242;

    public static int a1 = 2131165445;

    public static int b = 2131165191;

    public static int b0 = 2131165243;

    public static int b1 = 2131165446;

    public static int c = 2131165192;

    public static int c0 = 2131165244;

    public static int c1 = 2131165447;

    public static int d = 2131165193;

    public static int d0 = 2131165245;

    public static int d1 = 2131165661;

    public static int e = 2131165194;

    public static int e0 = 2131165246;

    public static int e1 = 2131165662;

    public static int f = 2131165195;

    public static int f0 = 2131165247;

    public static int f1 = 2131165663;

    public static int g = 2131165196;

    public static int g0 = 2131165248;

    public static int g1 = 2131165664;

    public static int h = 2131165197;

    public static int h0 = 2131165249;

    public static int h1 = 2131165665;

    public static int i = 2131165198;

    public static int i0 = 2131165250;

    public static int i1 = 2131165666;

    public static int j = 2131165199;

    public static int j0 = 2131165251;

    public static int j1 = 2131165667;

    public static int k = 2131165200;

    public static int k0 = 2131165252;

    public static int k1 = 2131165668;

    public static int l = 2131165201;

    public static int l0 = 2131165255;

    public static int l1 = 2131165669;

    public static int m = 2131165202;

    public static int m0 = 2131165256;

    public static int m1 = 2131165670;

    public static int n = 2131165203;

    public static int n0 = 2131165257;

    public static int n1 = 2131165671;

    public static int o = 2131165204;

    public static int o0 = 2131165258;

    public static int o1 = 2131165672;

    public static int p = 2131165205;

    public static int p0 = 2131165259;

    public static int p1 = 2131165829;

    public static int q = 2131165206;

    public static int q0 = 2131165263;

    public static int q1 = 2131165830;

    public static int r = 2131165207;

    public static int r0 = 2131165264;

    public static int s = 2131165208;

    public static int s0 = 2131165265;

    public static int t = 2131165209;

    public static int t0 = 2131165266;

    public static int u = 2131165210;

    public static int u0 = 2131165267;

    public static int v = 2131165211;

    public static int v0 = 2131165268;

    public static int w = 2131165212;

    public static int w0 = 2131165283;

    public static int x = 2131165213;

    public static int x0 = 2131165323;

    public static int y = 2131165214;

    public static int y0 = 2131165324;

    public static int z = 2131165215;

    public static int z0 = 2131165325;
  }

  public static final class id {
    private id() {}

    public static int A = 2131230775;

    public static int A0 = 2131230861;

    public static int A1 = 2131231211;

    public static int A2 = 2131231482;

    public static int A3 = 2131231790;

    public static int A4 = 2131232037;

    public static int B = 2131230776;

    public static int B0 = 2131230865;

    public static int B1 = 2131231212;

    public static int B2 = 2131231483;

    public static int B3 = 2131231791;

    public static int B4 = 2131232038;

    public static int C = 2131230777;

    public static int C0 = 2131230901;

    public static int C1 = 2131231222;

    public static int C2 = 2131231484;

    public static int C3 = 2131231792;

    public static int C4 = 2131232050;

    public static int D = 2131230778;

    public static int D0 = 2131230902;

    public static int D1 = 2131231229;

    public static int D2 = 2131231488;

    public static int D3 = 2131231793;

    public static int D4 = 2131232053;

    public static int E = 2131230779;

    public static int E0 = 2131230903;

    public static int E1 = 2131231234;

    public static int E2 = 2131231590;

    public static int E3 = 2131231794;

    public static int E4 = 2131232054;

    public static int F = 2131230780;

    public static int F0 = 2131230904;

    public static int F1 = 2131231236;

    public static int F2 = 2131231591;

    public static int F3 = 2131231795;

    public static int F4 = 2131232055;

    public static int G = 2131230781;

    public static int G0 = 2131230927;

    public static int G1 = 2131231237;

    public static int G2 = 2131231612;

    public static int G3 = 2131231796;

    public static int G4 = 2131232056;

    public static int H = 2131230782;

    public static int H0 = 2131230930;

    public static int H1 = 2131231238;

    public static int H2 = 2131231613;

    public static int H3 = 2131231797;

    public static int H4 = 2131232057;

    public static int I = 2131230783;

    public static int I0 = 2131230932;

    public static int I1 = 2131231239;

    public static int I2 = 2131231622;

    public static int I3 = 2131231798;

    public static int J = 2131230784;

    public static int J0 = 2131230935;

    public static int J1 = 2131231240;

    public static int J2 = 2131231623;

    public static int J3 = 2131231799;

    public static int K = 2131230785;

    public static int K0 = 2131230939;

    public static int K1 = 2131231241;

    public static int K2 = 2131231626;

    public static int K3 = 2131231800;

    public static int L = 2131230786;

    public static int L0 = 2131230940;

    public static int L1 = 2131231242;

    public static int L2 = 2131231627;

    public static int L3 = 2131231801;

    public static int M = 2131230794;

    public static int M0 = 2131230943;

    public static int M1 = 2131231243;

    public static int M2 = 2131231628;

    public static int M3 = 2131231803;

    public static int N = 2131230795;

    public static int N0 = 2131230944;

    public static int N1 = 2131231245;

    public static int N2 = 2131231631;

    public static int N3 = 2131231804;

    public static int O = 2131230796;

    public static int O0 = 2131230949;

    public static int O1 = 2131231286;

    public static int O2 = 2131231632;

    public static int O3 = 2131231805;

    public static int P = 2131230797;

    public static int P0 = 2131230951;

    public static int P1 = 2131231287;

    public static int P2 = 2131231635;

    public static int P3 = 2131231807;

    public static int Q = 2131230798;

    public static int Q0 = 2131230954;

    public static int Q1 = 2131231291;

    public static int Q2 = 2131231640;

    public static int Q3 = 2131231809;

    public static int R = 2131230799;

    public static int R0 = 2131230956;

    public static int R1 = 2131231292;

    public static int R2 = 2131231641;

    public static int R3 = 2131231810;

    public static int S = 2131230800;

    public static int S0 = 2131230957;

    public static int S1 = 2131231293;

    public static int S2 = 2131231648;

    public static int S3 = 2131231813;

    public static int T = 2131230801;

    public static int T0 = 2131230960;

    public static int T1 = 2131231308;

    public static int T2 = 2131231649;

    public static int T3 = 2131231823;

    public static int U = 2131230802;

    public static int U0 = 2131230962;

    public static int U1 = 2131231309;

    public static int U2 = 2131231672;

    public static int U3 = 2131231824;

    public static int V = 2131230803;

    public static int V0 = 2131230970;

    public static int V1 = 2131231310;

    public static int V2 = 2131231677;

    public static int V3 = 2131231825;

    public static int W = 2131230804;

    public static int W0 = 2131230971;

    public static int W1 = 2131231325;

    public static int W2 = 2131231683;

    public static int W3 = 2131231826;

    public static int X = 2131230805;

    public static int X0 = 2131230972;

    public static int X1 = 2131231326;

    public static int X2 = 2131231687;

    public static int X3 = 2131231828;

    public static int Y = 2131230806;

    public static int Y0 = 2131230987;

    public static int Y1 = 2131231327;

    public static int Y2 = 2131231689;

    public static int Y3 = 2131231829;

    public static int Z = 2131230807;

    public static int Z0 = 2131230988;

    public static int Z1 = 2131231330;

    public static int Z2 = 2131231692;

    public static int Z3 = 2131231830;

    public static int a = 2131230735;

    public static int a0 = 2131230808;

    public static int a1 = 2131230992;

    public static int a2 = 2131231331;

    public static int a3 = 2131231693;

    public static int a4 = 2131231831;

    public static int b = 2131230739;

    public static int b0 = 2131230809;

    public static int b1 = 2131230993;

    public static int b2 = 2131231339;

    public static int b3 = 2131231729;

    public static int b4 = 2131231832;

    public static int c = 2131230740;

    public static int c0 = 2131230810;

    public static int c1 = 2131230994;

    public static int c2 = 2131231345;

    public static int c3 = 2131231733;

    public static int c4 = 2131231833;

    public static int d = 2131230741;

    public static int d0 = 2131230811;

    public static int d1 = 2131231001;

    public static int d2 = 2131231346;

    public static int d3 = 2131231735;

    public static int d4 = 2131231834;

    public static int e = 2131230749;

    public static int e0 = 2131230812;

    public static int e1 = 2131231011;

    public static int e2 = 2131231350;

    public static int e3 = 2131231736;

    public static int e4 = 2131231835;

    public static int f = 2131230751;

    public static int f0 = 2131230813;

    public static int f1 = 2131231012;

    public static int f2 = 2131231358;

    public static int f3 = 2131231737;

    public static int f4 = 2131231836;

    public static int g = 2131230755;

    public static int g0 = 2131230814;

    public static int g1 = 2131231013;

    public static int g2 = 2131231359;

    public static int g3 = 2131231739;

    public static int g4 = 2131231842;

    public static int h = 2131230756;

    public static int h0 = 2131230815;

    public static int h1 = 2131231014;

    public static int h2 = 2131231364;

    public static int h3 = 2131231740;

    public static int h4 = 2131231843;

    public static int i = 2131230757;

    public static int i0 = 2131230816;

    public static int i1 = 2131231015;

    public static int i2 = 2131231367;

    public static int i3 = 2131231743;

    public static int i4 = 2131231862;

    public static int j = 2131230758;

    public static int j0 = 2131230817;

    public static int j1 = 2131231016;

    public static int j2 = 2131231376;

    public static int j3 = 2131231744;

    public static int j4 = 2131231863;

    public static int k = 2131230759;

    public static int k0 = 2131230823;

    public static int k1 = 2131231017;

    public static int k2 = 2131231377;

    public static int k3 = 2131231745;

    public static int k4 = 2131231878;

    public static int l = 2131230760;

    public static int l0 = 2131230824;

    public static int l1 = 2131231018;

    public static int l2 = 2131231378;

    public static int l3 = 2131231746;

    public static int l4 = 2131231883;

    public static int m = 2131230761;

    public static int m0 = 2131230826;

    public static int m1 = 2131231022;

    public static int m2 = 2131231382;

    public static int m3 = 2131231747;

    public static int m4 = 2131231884;

    public static int n = 2131230762;

    public static int n0 = 2131230830;

    public static int n1 = 2131231023;

    public static int n2 = 2131231383;

    public static int n3 = 2131231748;

    public static int n4 = 2131231891;

    public static int o = 2131230763;

    public static int o0 = 2131230831;

    public static int o1 = 2131231024;

    public static int o2 = 2131231385;

    public static int o3 = 2131231749;

    public static int o4 = 2131231897;

    public static int p = 2131230764;

    public static int p0 = 2131230833;

    public static int p1 = 2131231025;

    public static int p2 = 2131231420;

    public static int p3 = 2131231750;

    public static int p4 = 2131231898;

    public static int q = 2131230765;

    public static int q0 = 2131230834;

    public static int q1 = 2131231028;

    public static int q2 = 2131231421;

    public static int q3 = 2131231754;

    public static int q4 = 2131231911;

    public static int r = 2131230766;

    public static int r0 = 2131230836;

    public static int r1 = 2131231037;

    public static int r2 = 2131231431;

    public static int r3 = 2131231758;

    public static int r4 = 2131231923;

    public static int s = 2131230767;

    public static int s0 = 2131230837;

    public static int s1 = 2131231038;

    public static int s2 = 2131231433;

    public static int s3 = 2131231759;

    public static int s4 = 2131232006;

    public static int t = 2131230768;

    public static int t0 = 2131230838;

    public static int t1 = 2131231140;

    public static int t2 = 2131231436;

    public static int t3 = 2131231760;

    public static int t4 = 2131232007;

    public static int u = 2131230769;

    public static int u0 = 2131230839;

    public static int u1 = 2131231141;

    public static int u2 = 2131231439;

    public static int u3 = 2131231772;

    public static int u4 = 2131232009;

    public static int v = 2131230770;

    public static int v0 = 2131230840;

    public static int v1 = 2131231142;

    public static int v2 = 2131231448;

    public static int v3 = 2131231775;

    public static int v4 = 2131232021;

    public static int w = 2131230771;

    public static int w0 = 2131230841;

    public static int w1 = 2131231191;

    public static int w2 = 2131231469;

    public static int w3 = 2131231784;

    public static int w4 = 2131232029;

    public static int x = 2131230772;

    public static int x0 = 2131230851;

    public static int x1 = 2131231192;

    public static int x2 = 2131231473;

    public static int x3 = 2131231786;

    public static int x4 = 2131232030;

    public static int y = 2131230773;

    public static int y0 = 2131230857;

    public static int y1 = 2131231205;

    public static int y2 = 2131231474;

    public static int y3 = 2131231787;

    public static int y4 = 2131232032;

    public static int z = 2131230774;

    public static int z0 = 2131230860;

    public static int z1 = 2131231207;

    public static int z2 = 2131231477;

    public static int z3 = 2131231789;

    public static int z4 = 2131232033;
  }

  public static final class integer {
    private integer() {}

    public static int a = 2131296256;

    public static int b = 2131296257;

    public static int c = 2131296261;

    public static int d = 2131296262;

    public static int e = 2131296280;
  }

  public static final class interpolator {
    private interpolator() {}

    public static int a = 2131361792;

    public static int b = 2131361793;

    public static int c = 2131361794;

    public static int d = 2131361795;

    public static int e = 2131361796;

    public static int f = 2131361797;

    public static int g = 2131361798;
  }

  public static final class layout {
    private layout() {}

    public static int A = 2131427354;

    public static int B = 2131427355;

    public static int C = 2131427385;

    public static int D = 2131427428;

    public static int E = 2131427448;

    public static int F = 2131427452;

    public static int G = 2131427459;

    public static int H = 2131427585;

    public static int I = 2131427586;

    public static int J = 2131427596;

    public static int K = 2131427597;

    public static int L = 2131427690;

    public static int M = 2131427691;

    public static int N = 2131427692;

    public static int O = 2131427693;

    public static int P = 2131427694;

    public static int Q = 2131427695;

    public static int R = 2131427696;

    public static int S = 2131427697;

    public static int T = 2131427698;

    public static int U = 2131427699;

    public static int V = 2131427700;

    public static int W = 2131427755;

    public static int X = 2131427756;

    public static int Y = 2131427757;

    public static int Z = 2131427758;

    public static int a = 2131427328;

    public static int b = 2131427329;

    public static int c = 2131427330;

    public static int d = 2131427331;

    public static int e = 2131427332;

    public static int f = 2131427333;

    public static int g = 2131427334;

    public static int h = 2131427335;

    public static int i = 2131427336;

    public static int j = 2131427337;

    public static int k = 2131427338;

    public static int l = 2131427339;

    public static int m = 2131427340;

    public static int n = 2131427341;

    public static int o = 2131427342;

    public static int p = 2131427343;

    public static int q = 2131427344;

    public static int r = 2131427345;

    public static int s = 2131427346;

    public static int t = 2131427347;

    public static int u = 2131427348;

    public static int v = 2131427349;

    public static int w = 2131427350;

    public static int x = 2131427351;

    public static int y = 2131427352;

    public static int z = 2131427353;
  }

  public static final class string {
    private string() {}

    public static int A = 2131689498;

    public static int B = 2131689502;

    public static int C = 2131689506;

    public static int D = 2131689507;

    public static int E = 2131689528;

    public static int F = 2131689529;

    public static int G = 2131689530;

    public static int H = 2131689531;

    public static int I = 2131689613;

    public static int J = 2131689623;

    public static int K = 2131689624;

    public static int L = 2131689625;

    public static int M = 2131689626;

    public static int N = 2131689627;

    public static int O = 2131689628;

    public static int P = 2131689629;

    public static int Q = 2131689630;

    public static int R = 2131689631;

    public static int S = 2131689632;

    public static int T = 2131689633;

    public static int U = 2131689634;

    public static int V = 2131689636;

    public static int W = 2131689640;

    public static int X = 2131689739;

    public static int Y = 2131689820;

    public static int Z = 2131689876;

    public static int a = 2131689472;

    public static int a0 = 2131689877;

    public static int b = 2131689473;

    public static int b0 = 2131689878;

    public static int c = 2131689474;

    public static int c0 = 2131689879;

    public static int d = 2131689475;

    public static int d0 = 2131689880;

    public static int e = 2131689476;

    public static int e0 = 2131689881;

    public static int f = 2131689477;

    public static int f0 = 2131689882;

    public static int g = 2131689478;

    public static int g0 = 2131689883;

    public static int h = 2131689479;

    public static int h0 = 2131689884;

    public static int i = 2131689480;

    public static int i0 = 2131690044;

    public static int j = 2131689481;

    public static int j0 = 2131690059;

    public static int k = 2131689482;

    public static int l = 2131689483;

    public static int m = 2131689484;

    public static int n = 2131689485;

    public static int o = 2131689486;

    public static int p = 2131689487;

    public static int q = 2131689488;

    public static int r = 2131689489;

    public static int s = 2131689490;

    public static int t = 2131689491;

    public static int u = 2131689492;

    public static int v = 2131689493;

    public static int w = 2131689494;

    public static int x = 2131689495;

    public static int y = 2131689496;

    public static int z = 2131689497;
  }

  public static final class style {
    private style() {}

    public static int A = 2131755048;

    public static int A0 = 2131755096;

    public static int A1 = 2131755190;

    public static int A2 = 2131755324;

    public static int A3 = 2131755411;

    public static int A4 = 2131755597;

    public static int A5 = 2131755649;

    public static int B = 2131755049;

    public static int B0 = 2131755097;

    public static int B1 = 2131755191;

    public static int B2 = 2131755325;

    public static int B3 = 2131755412;

    public static int B4 = 2131755598;

    public static int B5 = 2131755650;

    public static int C = 2131755050;

    public static int C0 = 2131755098;

    public static int C1 = 2131755192;

    public static int C2 = 2131755326;

    public static int C3 = 2131755413;

    public static int C4 = 2131755599;

    public static int C5 = 2131755651;

    public static int D = 2131755051;

    public static int D0 = 2131755145;

    public static int D1 = 2131755193;

    public static int D2 = 2131755327;

    public static int D3 = 2131755414;

    public static int D4 = 2131755600;

    public static int D5 = 2131755652;

    public static int E = 2131755052;

    public static int E0 = 2131755141;

    public static int E1 = 2131755194;

    public static int E2 = 2131755329;

    public static int E3 = 2131755415;

    public static int E4 = 2131755601;

    public static int E5 = 2131755653;

    public static int F = 2131755053;

    public static int F0 = 2131755142;

    public static int F1 = 2131755195;

    public static int F2 = 2131755330;

    public static int F3 = 2131755416;

    public static int F4 = 2131755602;

    public static int F5 = 2131755654;

    public static int G = 2131755054;

    public static int G0 = 2131755143;

    public static int G1 = 2131755196;

    public static int G2 = 2131755365;

    public static int G3 = 2131755417;

    public static int G4 = 2131755608;

    public static int G5 = 2131755655;

    public static int H = 2131755055;

    public static int H0 = 2131755144;

    public static int H1 = 2131755197;

    public static int H2 = 2131755366;

    public static int H3 = 2131755418;

    public static int H4 = 2131755609;

    public static int H5 = 2131755656;

    public static int I = 2131755056;

    public static int I0 = 2131755146;

    public static int I1 = 2131755198;

    public static int I2 = 2131755367;

    public static int I3 = 2131755419;

    public static int I4 = 2131755603;

    public static int I5 = 2131755657;

    public static int J = 2131755057;

    public static int J0 = 2131755147;

    public static int J1 = 2131755199;

    public static int J2 = 2131755368;

    public static int J3 = 2131755420;

    public static int J4 = 2131755604;

    public static int J5 = 2131755658;

    public static int K = 2131755058;

    public static int K0 = 2131755148;

    public static int K1 = 2131755200;

    public static int K2 = 2131755369;

    public static int K3 = 2131755421;

    public static int K4 = 2131755605;

    public static int K5 = 2131755659;

    public static int L = 2131755059;

    public static int L0 = 2131755149;

    public static int L1 = 2131755201;

    public static int L2 = 2131755370;

    public static int L3 = 2131755422;

    public static int L4 = 2131755606;

    public static int L5 = 2131755660;

    public static int M = 2131755060;

    public static int M0 = 2131755150;

    public static int M1 = 2131755202;

    public static int M2 = 2131755371;

    public static int M3 = 2131755446;

    public static int M4 = 2131755607;

    public static int M5 = 2131755661;

    public static int N = 2131755061;

    public static int N0 = 2131755151;

    public static int N1 = 2131755203;

    public static int N2 = 2131755372;

    public static int N3 = 2131755447;

    public static int N4 = 2131755610;

    public static int N5 = 2131755662;

    public static int O = 2131755062;

    public static int O0 = 2131755152;

    public static int O1 = 2131755204;

    public static int O2 = 2131755373;

    public static int O3 = 2131755448;

    public static int O4 = 2131755611;

    public static int O5 = 2131755663;

    public static int P = 2131755063;

    public static int P0 = 2131755153;

    public static int P1 = 2131755205;

    public static int P2 = 2131755374;

    public static int P3 = 2131755543;

    public static int P4 = 2131755612;

    public static int P5 = 2131755670;

    public static int Q = 2131755064;

    public static int Q0 = 2131755154;

    public static int Q1 = 2131755206;

    public static int Q2 = 2131755375;

    public static int Q3 = 2131755544;

    public static int Q4 = 2131755613;

    public static int Q5 = 2131755671;

    public static int R = 2131755065;

    public static int R0 = 2131755159;

    public static int R1 = 2131755207;

    public static int R2 = 2131755376;

    public static int R3 = 2131755545;

    public static int R4 = 2131755614;

    public static int R5 = 2131755774;

    public static int S = 2131755066;

    public static int S0 = 2131755155;

    public static int S1 = 2131755208;

    public static int S2 = 2131755377;

    public static int S3 = 2131755546;

    public static int S4 = 2131755615;

    public static int T = 2131755067;

    public static int T0 = 2131755156;

    public static int T1 = 2131755209;

    public static int T2 = 2131755378;

    public static int T3 = 2131755547;

    public static int T4 = 2131755616;

    public static int U = 2131755068;

    public static int U0 = 2131755157;

    public static int U1 = 2131755210;

    public static int U2 = 2131755379;

    public static int U3 = 2131755548;

    public static int U4 = 2131755617;

    public static int V = 2131755069;

    public static int V0 = 2131755158;

    public static int V1 = 2131755211;

    public static int V2 = 2131755380;

    public static int V3 = 2131755549;

    public static int V4 = 2131755618;

    public static int W = 2131755070;

    public static int W0 = 2131755160;

    public static int W1 = 2131755212;

    public static int W2 = 2131755381;

    public static int W3 = 2131755550;

    public static int W4 = 2131755619;

    public static int X = 2131755071;

    public static int X0 = 2131755161;

    public static int X1 = 2131755213;

    public static int X2 = 2131755382;

    public static int X3 = 2131755551;

    public static int X4 = 2131755620;

    public static int Y = 2131755072;

    public static int Y0 = 2131755162;

    public static int Y1 = 2131755214;

    public static int Y2 = 2131755383;

    public static int Y3 = 2131755450;

    public static int Y4 = 2131755621;

    public static int Z = 2131755073;

    public static int Z0 = 2131755163;

    public static int Z1 = 2131755215;

    public static int Z2 = 2131755384;

    public static int Z3 = 2131755451;

    public static int Z4 = 2131755622;

    public static int a = 2131755009;

    public static int a0 = 2131755074;

    public static int a1 = 2131755164;

    public static int a2 = 2131755216;

    public static int a3 = 2131755385;

    public static int a4 = 2131755452;

    public static int a5 = 2131755623;

    public static int b = 2131755010;

    public static int b0 = 2131755075;

    public static int b1 = 2131755165;

    public static int b2 = 2131755217;

    public static int b3 = 2131755386;

    public static int b4 = 2131755453;

    public static int b5 = 2131755624;

    public static int c = 2131755011;

    public static int c0 = 2131755076;

    public static int c1 = 2131755166;

    public static int c2 = 2131755218;

    public static int c3 = 2131755387;

    public static int c4 = 2131755454;

    public static int c5 = 2131755625;

    public static int d = 2131755012;

    public static int d0 = 2131755077;

    public static int d1 = 2131755167;

    public static int d2 = 2131755219;

    public static int d3 = 2131755388;

    public static int d4 = 2131755457;

    public static int d5 = 2131755626;

    public static int e = 2131755013;

    public static int e0 = 2131755078;

    public static int e1 = 2131755168;

    public static int e2 = 2131755220;

    public static int e3 = 2131755389;

    public static int e4 = 2131755455;

    public static int e5 = 2131755627;

    public static int f = 2131755023;

    public static int f0 = 2131755083;

    public static int f1 = 2131755169;

    public static int f2 = 2131755297;

    public static int f3 = 2131755390;

    public static int f4 = 2131755456;

    public static int f5 = 2131755628;

    public static int g = 2131755024;

    public static int g0 = 2131755084;

    public static int g1 = 2131755170;

    public static int g2 = 2131755298;

    public static int g3 = 2131755391;

    public static int g4 = 2131755458;

    public static int g5 = 2131755629;

    public static int h = 2131755025;

    public static int h0 = 2131755085;

    public static int h1 = 2131755171;

    public static int h2 = 2131755303;

    public static int h3 = 2131755392;

    public static int h4 = 2131755459;

    public static int h5 = 2131755630;

    public static int i = 2131755026;

    public static int i0 = 2131755119;

    public static int i1 = 2131755172;

    public static int i2 = 2131755304;

    public static int i3 = 2131755393;

    public static int i4 = 2131755462;

    public static int i5 = 2131755631;

    public static int j = 2131755027;

    public static int j0 = 2131755120;

    public static int j1 = 2131755173;

    public static int j2 = 2131755305;

    public static int j3 = 2131755394;

    public static int j4 = 2131755460;

    public static int j5 = 2131755632;

    public static int k = 2131755030;

    public static int k0 = 2131755121;

    public static int k1 = 2131755174;

    public static int k2 = 2131755306;

    public static int k3 = 2131755395;

    public static int k4 = 2131755461;

    public static int k5 = 2131755633;

    public static int l = 2131755029;

    public static int l0 = 2131755122;

    public static int l1 = 2131755180;

    public static int l2 = 2131755307;

    public static int l3 = 2131755396;

    public static int l4 = 2131755463;

    public static int l5 = 2131755634;

    public static int m = 2131755034;

    public static int m0 = 2131755123;

    public static int m1 = 2131755181;

    public static int m2 = 2131755308;

    public static int m3 = 2131755397;

    public static int m4 = 2131755464;

    public static int m5 = 2131755635;

    public static int n = 2131755035;

    public static int n0 = 2131755124;

    public static int n1 = 2131755175;

    public static int n2 = 2131755309;

    public static int n3 = 2131755398;

    public static int n4 = 2131755465;

    public static int n5 = 2131755636;

    public static int o = 2131755036;

    public static int o0 = 2131755125;

    public static int o1 = 2131755176;

    public static int o2 = 2131755310;

    public static int o3 = 2131755399;

    public static int o4 = 2131755466;

    public static int o5 = 2131755637;

    public static int p = 2131755037;

    public static int p0 = 2131755086;

    public static int p1 = 2131755177;

    public static int p2 = 2131755314;

    public static int p3 = 2131755400;

    public static int p4 = 2131755469;

    public static int p5 = 2131755638;

    public static int q = 2131755038;

    public static int q0 = 2131755087;

    public static int q1 = 2131755178;

    public static int q2 = 2131755315;

    public static int q3 = 2131755401;

    public static int q4 = 2131755467;

    public static int q5 = 2131755639;

    public static int r = 2131755039;

    public static int r0 = 2131755088;

    public static int r1 = 2131755179;

    public static int r2 = 2131755316;

    public static int r3 = 2131755402;

    public static int r4 = 2131755468;

    public static int r5 = 2131755640;

    public static int s = 2131755040;

    public static int s0 = 2131755092;

    public static int s1 = 2131755182;

    public static int s2 = 2131755317;

    public static int s3 = 2131755403;

    public static int s4 = 2131755470;

    public static int s5 = 2131755641;

    public static int t = 2131755041;

    public static int t0 = 2131755089;

    public static int t1 = 2131755183;

    public static int t2 = 2131755318;

    public static int t3 = 2131755404;

    public static int t4 = 2131755471;

    public static int t5 = 2131755642;

    public static int u = 2131755042;

    public static int u0 = 2131755090;

    public static int u1 = 2131755184;

    public static int u2 = 2131755319;

    public static int u3 = 2131755405;

    public static int u4 = 2131755591;

    public static int u5 = 2131755643;

    public static int v = 2131755043;

    public static int v0 = 2131755091;

    public static int v1 = 2131755185;

    public static int v2 = 2131755320;

    public static int v3 = 2131755406;

    public static int v4 = 2131755592;

    public static int v5 = 2131755644;

    public static int w = 2131755044;

    public static int w0 = 2131755093;

    public static int w1 = 2131755186;

    public static int w2 = 2131755321;

    public static int w3 = 2131755407;

    public static int w4 = 2131755593;

    public static int w5 = 2131755645;

    public static int x = 2131755045;

    public static int x0 = 2131755094;

    public static int x1 = 2131755187;

    public static int x2 = 2131755322;

    public static int x3 = 2131755408;

    public static int x4 = 2131755594;

    public static int x5 = 2131755646;

    public static int y = 2131755046;

    public static int y0 = 2131755095;

    public static int y1 = 2131755188;

    public static int y2 = 2131755328;

    public static int y3 = 2131755409;

    public static int y4 = 2131755595;

    public static int y5 = 2131755647;

    public static int z = 2131755047;

    public static int z0 = 2131755099;

    public static int z1 = 2131755189;

    public static int z2 = 2131755323;

    public static int z3 = 2131755410;

    public static int z4 = 2131755596;

    public static int z5 = 2131755648;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] a = new int[] {
      2130903155, 2130903162, 2130903163, 2130903395, 2130903396, 2130903397, 2130903398, 2130903399, 2130903400,
      2130903453, 2130903472, 2130903473, 2130903503, 2130903592, 2130903598, 2130903604, 2130903605, 2130903608,
      2130903631, 2130903659, 2130903788, 2130903878, 2130903925, 2130903931, 2130903932, 2130904146, 2130904149,
      2130904259, 2130904269
    };

    public static int A = 25;

    public static int A0 = 3;

    public static int A1 = 19;

    public static int A2 = 71;

    public static int A3 = 123;

    public static int A4 = 20;

    public static int A5 = 72;

    public static int A6 = 0;

    public static int A7 = 52;

    public static int A8 = 104;

    public static int A9 = 33;

    public static int Aa = 85;

    public static int Ab = 29;

    public static int Ac = 81;

    public static int Ad = 0;

    public static int Ae = 5;

    public static int Af = 5;

    public static int Ag = 19;

    public static int Ah = 35;

    public static int Ai = 1;

    public static int Aj = 4;

    public static int Ak = 0;

    public static int Al = 0;

    public static int Am = 1;

    public static int An = 7;

    public static int B = 26;

    public static int B1 = 20;

    public static int B2 = 72;

    public static int B3 = 124;

    public static int B4 = 21;

    public static int B5 = 73;

    public static int B6 = 1;

    public static int B7 = 53;

    public static int B8 = 105;

    public static int B9 = 34;

    public static int Ba = 86;

    public static int Bb = 30;

    public static int Bc = 82;

    public static int Bd = 1;

    public static int Be = 6;

    public static int Bf = 6;

    public static int Bg = 20;

    public static int Bh = 36;

    public static int Bi = 2;

    public static int Bj = 5;

    public static int Bk = 1;

    public static int Bl = 1;

    public static int Bn = 8;

    public static int Bo = 0;

    public static int C = 27;

    public static int C0 = 0;

    public static int C1 = 21;

    public static int C2 = 73;

    public static int C3 = 125;

    public static int C4 = 22;

    public static int C5 = 74;

    public static int C6 = 2;

    public static int C7 = 54;

    public static int C8 = 106;

    public static int C9 = 35;

    public static int Ca = 87;

    public static int Cb = 31;

    public static int Cc = 83;

    public static int Cd = 2;

    public static int Ce = 7;

    public static int Cf = 7;

    public static int Ch = 37;

    public static int Ci = 3;

    public static int Ck = 2;

    public static int Cl = 2;

    public static int Cm = 0;

    public static int Cn = 9;

    public static int Co = 1;

    public static int D = 28;

    public static int D0 = 1;

    public static int D1 = 22;

    public static int D2 = 74;

    public static int D3 = 126;

    public static int D4 = 23;

    public static int D5 = 75;

    public static int D6 = 3;

    public static int D7 = 55;

    public static int D8 = 107;

    public static int D9 = 36;

    public static int Da = 88;

    public static int Db = 32;

    public static int Dc = 84;

    public static int Dd = 3;

    public static int De = 8;

    public static int Df = 8;

    public static int Dg = 0;

    public static int Dh = 38;

    public static int Dj = 0;

    public static int Dk = 3;

    public static int Dl = 3;

    public static int Dm = 1;

    public static int Dn = 10;

    public static int Do = 2;

    public static int E0 = 2;

    public static int E1 = 23;

    public static int E2 = 75;

    public static int E4 = 24;

    public static int E5 = 76;

    public static int E6 = 4;

    public static int E7 = 56;

    public static int E8 = 108;

    public static int E9 = 37;

    public static int Ea = 89;

    public static int Eb = 33;

    public static int Ec = 85;

    public static int Ed = 4;

    public static int Ee = 9;

    public static int Ef = 9;

    public static int Eg = 1;

    public static int Eh = 39;

    public static int Ei = 0;

    public static int Ej = 1;

    public static int Ek = 4;

    public static int El = 4;

    public static int Em = 2;

    public static int En = 11;

    public static int Eo = 3;

    public static int F = 0;

    public static int F0 = 3;

    public static int F1 = 24;

    public static int F2 = 76;

    public static int F3 = 0;

    public static int F4 = 25;

    public static int F5 = 77;

    public static int F6 = 5;

    public static int F7 = 57;

    public static int F8 = 109;

    public static int F9 = 38;

    public static int Fa = 90;

    public static int Fb = 34;

    public static int Fc = 86;

    public static int Fd = 5;

    public static int Fe = 10;

    public static int Ff = 10;

    public static int Fg = 2;

    public static int Fh = 40;

    public static int Fi = 1;

    public static int Fj = 2;

    public static int Fk = 5;

    public static int Fl = 5;

    public static int Fm = 3;

    public static int Fn = 12;

    public static int Fo = 4;

    public static int G0 = 4;

    public static int G1 = 25;

    public static int G2 = 77;

    public static int G4 = 26;

    public static int G5 = 78;

    public static int G6 = 6;

    public static int G7 = 58;

    public static int G8 = 110;

    public static int G9 = 39;

    public static int Ga = 91;

    public static int Gb = 35;

    public static int Gc = 87;

    public static int Gd = 6;

    public static int Ge = 11;

    public static int Gf = 11;

    public static int Gg = 3;

    public static int Gh = 41;

    public static int Gj = 3;

    public static int Gl = 6;

    public static int Gm = 4;

    public static int Gn = 13;

    public static int Go = 5;

    public static int H = 0;

    public static int H0 = 5;

    public static int H1 = 26;

    public static int H2 = 78;

    public static int H3 = 0;

    public static int H4 = 27;

    public static int H5 = 79;

    public static int H6 = 7;

    public static int H7 = 59;

    public static int H8 = 111;

    public static int H9 = 40;

    public static int Ha = 92;

    public static int Hb = 36;

    public static int Hc = 88;

    public static int Hd = 7;

    public static int Hf = 12;

    public static int Hg = 4;

    public static int Hh = 42;

    public static int Hi = 0;

    public static int Hj = 4;

    public static int Hk = 0;

    public static int Hl = 7;

    public static int Hm = 5;

    public static int Ho = 6;

    public static int I0 = 6;

    public static int I1 = 27;

    public static int I2 = 79;

    public static int I3 = 1;

    public static int I4 = 28;

    public static int I5 = 80;

    public static int I6 = 8;

    public static int I7 = 60;

    public static int I8 = 112;

    public static int I9 = 41;

    public static int Ia = 93;

    public static int Ib = 37;

    public static int Ic = 89;

    public static int Id = 8;

    public static int Ie = 0;

    public static int If = 13;

    public static int Ig = 5;

    public static int Ih = 43;

    public static int Ii = 1;

    public static int Ij = 5;

    public static int Ik = 1;

    public static int Il = 8;

    public static int In = 0;

    public static int Io = 7;

    public static int J1 = 28;

    public static int J2 = 80;

    public static int J4 = 29;

    public static int J5 = 81;

    public static int J6 = 9;

    public static int J7 = 61;

    public static int J8 = 113;

    public static int J9 = 42;

    public static int Ja = 94;

    public static int Jb = 38;

    public static int Jc = 90;

    public static int Jd = 9;

    public static int Je = 1;

    public static int Jf = 14;

    public static int Jg = 6;

    public static int Jh = 44;

    public static int Ji = 2;

    public static int Jj = 6;

    public static int Jl = 9;

    public static int Jm = 0;

    public static int Jn = 1;

    public static int Jo = 8;

    public static int K = 0;

    public static int K0 = 0;

    public static int K1 = 29;

    public static int K2 = 81;

    public static int K3 = 0;

    public static int K4 = 30;

    public static int K5 = 82;

    public static int K6 = 10;

    public static int K7 = 62;

    public static int K9 = 43;

    public static int Ka = 95;

    public static int Kb = 39;

    public static int Kc = 91;

    public static int Kd = 10;

    public static int Kf = 15;

    public static int Kg = 7;

    public static int Kh = 45;

    public static int Ki = 3;

    public static int Kj = 7;

    public static int Kk = 0;

    public static int Kl = 10;

    public static int Kn = 2;

    public static int Ko = 9;

    public static int L = 1;

    public static int L0 = 1;

    public static int L1 = 30;

    public static int L2 = 82;

    public static int L3 = 1;

    public static int L4 = 31;

    public static int L5 = 83;

    public static int L6 = 11;

    public static int L7 = 63;

    public static int L8 = 0;

    public static int L9 = 44;

    public static int La = 96;

    public static int Lb = 40;

    public static int Lc = 92;

    public static int Le = 0;

    public static int Lf = 16;

    public static int Lg = 8;

    public static int Lh = 46;

    public static int Li = 4;

    public static int Lj = 8;

    public static int Lk = 1;

    public static int Ll = 11;

    public static int Lm = 0;

    public static int Ln = 3;

    public static int Lo = 10;

    public static int M = 2;

    public static int M0 = 2;

    public static int M1 = 31;

    public static int M2 = 83;

    public static int M3 = 2;

    public static int M4 = 32;

    public static int M5 = 84;

    public static int M6 = 12;

    public static int M7 = 64;

    public static int M8 = 1;

    public static int M9 = 45;

    public static int Ma = 97;

    public static int Mb = 41;

    public static int Mc = 93;

    public static int Md = 0;

    public static int Me = 1;

    public static int Mf = 17;

    public static int Mg = 9;

    public static int Mh = 47;

    public static int Mi = 5;

    public static int Mj = 9;

    public static int Mk = 2;

    public static int Mn = 4;

    public static int N = 3;

    public static int N0 = 3;

    public static int N1 = 32;

    public static int N2 = 84;

    public static int N3 = 3;

    public static int N4 = 33;

    public static int N5 = 85;

    public static int N6 = 13;

    public static int N7 = 65;

    public static int N8 = 2;

    public static int N9 = 46;

    public static int Na = 98;

    public static int Nb = 42;

    public static int Nc = 94;

    public static int Nd = 1;

    public static int Ne = 2;

    public static int Nf = 18;

    public static int Ng = 10;

    public static int Nh = 48;

    public static int Nl = 0;

    public static int Nm = 0;

    public static int Nn = 5;

    public static int No = 0;

    public static int O = 4;

    public static int O0 = 4;

    public static int O1 = 33;

    public static int O2 = 85;

    public static int O3 = 4;

    public static int O4 = 34;

    public static int O5 = 86;

    public static int O6 = 14;

    public static int O7 = 66;

    public static int O8 = 3;

    public static int O9 = 47;

    public static int Oa = 99;

    public static int Ob = 43;

    public static int Oc = 95;

    public static int Od = 2;

    public static int Oe = 3;

    public static int Of = 19;

    public static int Og = 11;

    public static int Oh = 49;

    public static int Oi = 0;

    public static int Oj = 0;

    public static int Ok = 0;

    public static int Ol = 1;

    public static int Om = 1;

    public static int On = 6;

    public static int Oo = 1;

    public static int P = 5;

    public static int P0 = 5;

    public static int P1 = 34;

    public static int P2 = 86;

    public static int P3 = 5;

    public static int P4 = 35;

    public static int P5 = 87;

    public static int P6 = 15;

    public static int P7 = 67;

    public static int P9 = 48;

    public static int Pa = 100;

    public static int Pb = 44;

    public static int Pc = 96;

    public static int Pd = 3;

    public static int Pe = 4;

    public static int Pf = 20;

    public static int Pg = 12;

    public static int Ph = 50;

    public static int Pi = 1;

    public static int Pj = 1;

    public static int Pk = 1;

    public static int Pl = 2;

    public static int Pm = 2;

    public static int Pn = 7;

    public static int Po = 2;

    public static int Q0 = 6;

    public static int Q1 = 35;

    public static int Q2 = 87;

    public static int Q3 = 6;

    public static int Q4 = 36;

    public static int Q5 = 88;

    public static int Q6 = 16;

    public static int Q7 = 68;

    public static int Q8 = 0;

    public static int Q9 = 49;

    public static int Qa = 101;

    public static int Qb = 45;

    public static int Qc = 97;

    public static int Qd = 4;

    public static int Qe = 5;

    public static int Qh = 51;

    public static int Qi = 2;

    public static int Qj = 2;

    public static int Ql = 3;

    public static int Qm = 3;

    public static int Qn = 8;

    public static int Qo = 3;

    public static int R = 0;

    public static int R0 = 7;

    public static int R1 = 36;

    public static int R2 = 88;

    public static int R3 = 7;

    public static int R4 = 37;

    public static int R5 = 89;

    public static int R6 = 17;

    public static int R7 = 69;

    public static int R8 = 1;

    public static int R9 = 50;

    public static int Ra = 102;

    public static int Rb = 46;

    public static int Rc = 98;

    public static int Rd = 5;

    public static int Re = 6;

    public static int Rg = 0;

    public static int Rh = 52;

    public static int Ri = 3;

    public static int Rj = 3;

    public static int Rk = 0;

    public static int Rl = 4;

    public static int Rm = 4;

    public static int Rn = 9;

    public static int Ro = 4;

    public static int S = 1;

    public static int S0 = 8;

    public static int S1 = 37;

    public static int S2 = 89;

    public static int S3 = 8;

    public static int S4 = 38;

    public static int S5 = 90;

    public static int S6 = 18;

    public static int S7 = 70;

    public static int S9 = 51;

    public static int Sa = 103;

    public static int Sb = 47;

    public static int Sc = 99;

    public static int Sd = 6;

    public static int Se = 7;

    public static int Sg = 1;

    public static int Sh = 53;

    public static int Si = 4;

    public static int Sj = 4;

    public static int Sk = 1;

    public static int Sl = 5;

    public static int Sm = 5;

    public static int Sn = 10;

    public static int T0 = 9;

    public static int T1 = 38;

    public static int T2 = 90;

    public static int T3 = 9;

    public static int T4 = 39;

    public static int T5 = 91;

    public static int T6 = 19;

    public static int T7 = 71;

    public static int T8 = 0;

    public static int T9 = 52;

    public static int Ta = 104;

    public static int Tb = 48;

    public static int Tc = 100;

    public static int Td = 7;

    public static int Te = 8;

    public static int Tg = 2;

    public static int Th = 54;

    public static int Ti = 5;

    public static int Tj = 5;

    public static int Tk = 2;

    public static int Tl = 6;

    public static int Tm = 6;

    public static int Tn = 11;

    public static int To = 0;

    public static int U = 0;

    public static int U0 = 10;

    public static int U1 = 39;

    public static int U2 = 91;

    public static int U4 = 40;

    public static int U5 = 92;

    public static int U6 = 20;

    public static int U7 = 72;

    public static int U8 = 1;

    public static int U9 = 53;

    public static int Ua = 105;

    public static int Ub = 49;

    public static int Uc = 101;

    public static int Ue = 9;

    public static int Uf = 0;

    public static int Ug = 3;

    public static int Uh = 55;

    public static int Ui = 6;

    public static int Uj = 6;

    public static int Uk = 3;

    public static int Ul = 7;

    public static int Um = 7;

    public static int Un = 12;

    public static int Uo = 1;

    public static int V = 1;

    public static int V0 = 11;

    public static int V1 = 40;

    public static int V2 = 92;

    public static int V3 = 0;

    public static int V4 = 41;

    public static int V5 = 93;

    public static int V6 = 21;

    public static int V7 = 73;

    public static int V8 = 2;

    public static int V9 = 54;

    public static int Va = 106;

    public static int Vb = 50;

    public static int Vc = 102;

    public static int Vd = 0;

    public static int Ve = 10;

    public static int Vf = 1;

    public static int Vg = 4;

    public static int Vh = 56;

    public static int Vi = 7;

    public static int Vj = 7;

    public static int Vk = 4;

    public static int Vl = 8;

    public static int Vm = 8;

    public static int Vn = 13;

    public static int Vo = 2;

    public static int W = 2;

    public static int W0 = 12;

    public static int W1 = 41;

    public static int W2 = 93;

    public static int W3 = 1;

    public static int W4 = 42;

    public static int W5 = 94;

    public static int W6 = 22;

    public static int W7 = 74;

    public static int W8 = 3;

    public static int W9 = 55;

    public static int Wb = 51;

    public static int Wc = 103;

    public static int Wd = 1;

    public static int We = 11;

    public static int Wf = 2;

    public static int Wg = 5;

    public static int Wh = 57;

    public static int Wi = 8;

    public static int Wk = 5;

    public static int Wl = 9;

    public static int Wm = 9;

    public static int Wn = 14;

    public static int Wo = 3;

    public static int X = 3;

    public static int X0 = 13;

    public static int X1 = 42;

    public static int X2 = 94;

    public static int X3 = 2;

    public static int X4 = 43;

    public static int X5 = 95;

    public static int X6 = 23;

    public static int X7 = 75;

    public static int X8 = 4;

    public static int X9 = 56;

    public static int Xa = 0;

    public static int Xb = 52;

    public static int Xc = 104;

    public static int Xd = 2;

    public static int Xe = 12;

    public static int Xf = 3;

    public static int Xg = 6;

    public static int Xh = 58;

    public static int Xi = 9;

    public static int Xj = 0;

    public static int Xk = 6;

    public static int Xl = 10;

    public static int Xm = 10;

    public static int Xn = 15;

    public static int Xo = 4;

    public static int Y = 4;

    public static int Y0 = 14;

    public static int Y1 = 43;

    public static int Y2 = 95;

    public static int Y3 = 3;

    public static int Y4 = 44;

    public static int Y5 = 96;

    public static int Y6 = 24;

    public static int Y7 = 76;

    public static int Y8 = 5;

    public static int Y9 = 57;

    public static int Ya = 1;

    public static int Yb = 53;

    public static int Yc = 105;

    public static int Yd = 3;

    public static int Ye = 13;

    public static int Yf = 4;

    public static int Yg = 7;

    public static int Yh = 59;

    public static int Yi = 10;

    public static int Yj = 1;

    public static int Yk = 7;

    public static int Yl = 11;

    public static int Ym = 11;

    public static int Yn = 16;

    public static int Z = 5;

    public static int Z0 = 15;

    public static int Z1 = 44;

    public static int Z2 = 96;

    public static int Z3 = 4;

    public static int Z4 = 45;

    public static int Z5 = 97;

    public static int Z6 = 25;

    public static int Z7 = 77;

    public static int Z8 = 6;

    public static int Z9 = 58;

    public static int Za = 2;

    public static int Zb = 54;

    public static int Zc = 106;

    public static int Zd = 4;

    public static int Zf = 5;

    public static int Zg = 8;

    public static int Zh = 60;

    public static int Zi = 11;

    public static int Zk = 8;

    public static int Zl = 12;

    public static int Zm = 12;

    public static int Zn = 17;

    public static int Zo = 0;

    public static int a0 = 6;

    public static int a1 = 16;

    public static int a2 = 45;

    public static int a3 = 97;

    public static int a5 = 46;

    public static int a6 = 98;

    public static int a7 = 26;

    public static int a8 = 78;

    public static int a9 = 7;

    public static int aa = 59;

    public static int ab = 3;

    public static int ac = 55;

    public static int ad = 107;

    public static int ae = 5;

    public static int af = 0;

    public static int ag = 6;

    public static int ah = 9;

    public static int ai = 61;

    public static int aj = 12;

    public static int ak = 0;

    public static int al = 9;

    public static int an = 13;

    public static int ao = 18;

    public static int ap = 1;

    public static int b = 0;

    public static int b0 = 7;

    public static int b1 = 17;

    public static int b2 = 46;

    public static int b3 = 98;

    public static int b4 = 0;

    public static int b5 = 47;

    public static int b6 = 99;

    public static int b7 = 27;

    public static int b8 = 79;

    public static int b9 = 8;

    public static int ba = 60;

    public static int bb = 4;

    public static int bc = 56;

    public static int bd = 108;

    public static int be = 6;

    public static int bf = 1;

    public static int bg = 7;

    public static int bh = 10;

    public static int bi = 62;

    public static int bj = 13;

    public static int bk = 1;

    public static int bl = 10;

    public static int bm = 0;

    public static int bo = 19;

    public static int bp = 2;

    public static int c = 1;

    public static int c1 = 18;

    public static int c2 = 47;

    public static int c3 = 99;

    public static int c4 = 1;

    public static int c5 = 48;

    public static int c6 = 100;

    public static int c7 = 28;

    public static int c8 = 80;

    public static int c9 = 9;

    public static int ca = 61;

    public static int cb = 5;

    public static int cc = 57;

    public static int cd = 109;

    public static int cf = 2;

    public static int cg = 8;

    public static int ch = 11;

    public static int ci = 63;

    public static int cj = 14;

    public static int ck = 2;

    public static int cl = 11;

    public static int cm = 1;

    public static int cn = 0;

    public static int co = 20;

    public static int d = 2;

    public static int d0 = 0;

    public static int d1 = 19;

    public static int d2 = 48;

    public static int d3 = 100;

    public static int d4 = 2;

    public static int d5 = 49;

    public static int d6 = 101;

    public static int d7 = 29;

    public static int d8 = 81;

    public static int d9 = 10;

    public static int da = 62;

    public static int db = 6;

    public static int dc = 58;

    public static int dd = 110;

    public static int de = 0;

    public static int df = 3;

    public static int dg = 9;

    public static int dh = 12;

    public static int di = 64;

    public static int dj = 15;

    public static int dk = 3;

    public static int dl = 12;

    public static int dm = 2;

    public static int dn = 1;

    public static int dp = 0;

    public static int e = 3;

    public static int e0 = 1;

    public static int e1 = 20;

    public static int e2 = 49;

    public static int e3 = 101;

    public static int e4 = 3;

    public static int e5 = 50;

    public static int e6 = 102;

    public static int e7 = 30;

    public static int e8 = 82;

    public static int e9 = 11;

    public static int ea = 63;

    public static int eb = 7;

    public static int ec = 59;

    public static int ed = 111;

    public static int ee = 1;

    public static int ef = 4;

    public static int eg = 10;

    public static int eh = 13;

    public static int ei = 65;

    public static int ej = 16;

    public static int ek = 4;

    public static int el = 13;

    public static int em = 3;

    public static int en = 2;

    public static int eo = 21;

    public static int f = 4;

    public static int f0 = 2;

    public static int f1 = 21;

    public static int f2 = 50;

    public static int f3 = 102;

    public static int f5 = 51;

    public static int f6 = 103;

    public static int f7 = 31;

    public static int f8 = 83;

    public static int f9 = 12;

    public static int fa = 64;

    public static int fb = 8;

    public static int fc = 60;

    public static int fd = 112;

    public static int fe = 2;

    public static int ff = 5;

    public static int fg = 11;

    public static int fh = 14;

    public static int fi = 66;

    public static int fj = 17;

    public static int fk = 5;

    public static int fl = 14;

    public static int fm = 4;

    public static int fn = 3;

    public static int fo = 22;

    public static int fp = 0;

    public static int g = 5;

    public static int g0 = 3;

    public static int g2 = 51;

    public static int g3 = 103;

    public static int g4 = 0;

    public static int g5 = 52;

    public static int g6 = 104;

    public static int g7 = 32;

    public static int g8 = 84;

    public static int g9 = 13;

    public static int ga = 65;

    public static int gb = 9;

    public static int gc = 61;

    public static int gd = 113;

    public static int ge = 3;

    public static int gf = 6;

    public static int gh = 15;

    public static int gi = 67;

    public static int gj = 18;

    public static int gk = 6;

    public static int gl = 15;

    public static int gm = 5;

    public static int gn = 4;

    public static int go = 23;

    public static int gp = 1;

    public static int h = 6;

    public static int h0 = 4;

    public static int h1 = 0;

    public static int h2 = 52;

    public static int h3 = 104;

    public static int h4 = 1;

    public static int h5 = 53;

    public static int h6 = 105;

    public static int h7 = 33;

    public static int h8 = 85;

    public static int h9 = 14;

    public static int ha = 66;

    public static int hb = 10;

    public static int hc = 62;

    public static int hd = 114;

    public static int he = 4;

    public static int hf = 7;

    public static int hg = 0;

    public static int hh = 16;

    public static int hi = 68;

    public static int hj = 19;

    public static int hk = 7;

    public static int hl = 16;

    public static int hm = 6;

    public static int hn = 5;

    public static int ho = 24;

    public static int hp = 2;

    public static int i = 7;

    public static int i0 = 5;

    public static int i1 = 1;

    public static int i2 = 53;

    public static int i3 = 105;

    public static int i4 = 2;

    public static int i5 = 54;

    public static int i6 = 106;

    public static int i7 = 34;

    public static int i8 = 86;

    public static int i9 = 15;

    public static int ia = 67;

    public static int ib = 11;

    public static int ic = 63;

    public static int id = 115;

    public static int ie = 5;

    public static int ig = 1;

    public static int ih = 17;

    public static int ii = 69;

    public static int ij = 20;

    public static int ik = 8;

    public static int il = 17;

    public static int im = 7;

    public static int in = 6;

    public static int io = 25;

    public static int j = 8;

    public static int j1 = 2;

    public static int j2 = 54;

    public static int j3 = 106;

    public static int j4 = 3;

    public static int j5 = 55;

    public static int j6 = 107;

    public static int j7 = 35;

    public static int j8 = 87;

    public static int j9 = 16;

    public static int ja = 68;

    public static int jb = 12;

    public static int jc = 64;

    public static int jd = 116;

    public static int je = 6;

    public static int jf = 8;

    public static int jg = 2;

    public static int jh = 18;

    public static int ji = 70;

    public static int jj = 21;

    public static int jk = 9;

    public static int jl = 18;

    public static int jm = 8;

    public static int jn = 7;

    public static int jo = 26;

    public static int jp = 0;

    public static int k = 9;

    public static int k0 = 0;

    public static int k1 = 3;

    public static int k2 = 55;

    public static int k3 = 107;

    public static int k4 = 4;

    public static int k5 = 56;

    public static int k6 = 108;

    public static int k7 = 36;

    public static int k8 = 88;

    public static int k9 = 17;

    public static int ka = 69;

    public static int kb = 13;

    public static int kc = 65;

    public static int kd = 117;

    public static int ke = 7;

    public static int kf = 9;

    public static int kg = 3;

    public static int kh = 19;

    public static int ki = 71;

    public static int kj = 22;

    public static int kk = 10;

    public static int km = 9;

    public static int kn = 8;

    public static int ko = 27;

    public static int kp = 1;

    public static int l = 10;

    public static int l0 = 1;

    public static int l1 = 4;

    public static int l2 = 56;

    public static int l3 = 108;

    public static int l4 = 5;

    public static int l5 = 57;

    public static int l6 = 109;

    public static int l7 = 37;

    public static int l8 = 89;

    public static int l9 = 18;

    public static int la = 70;

    public static int lb = 14;

    public static int lc = 66;

    public static int ld = 118;

    public static int le = 8;

    public static int lf = 10;

    public static int lg = 4;

    public static int lh = 20;

    public static int li = 72;

    public static int lk = 11;

    public static int ll = 0;

    public static int lm = 10;

    public static int ln = 9;

    public static int lo = 28;

    public static int lp = 2;

    public static int m = 11;

    public static int m1 = 5;

    public static int m2 = 57;

    public static int m3 = 109;

    public static int m4 = 6;

    public static int m5 = 58;

    public static int m6 = 110;

    public static int m7 = 38;

    public static int m8 = 90;

    public static int m9 = 19;

    public static int ma = 71;

    public static int mb = 15;

    public static int mc = 67;

    public static int md = 119;

    public static int me = 9;

    public static int mf = 11;

    public static int mg = 5;

    public static int mh = 21;

    public static int mi = 73;

    public static int mj = 0;

    public static int mk = 12;

    public static int ml = 1;

    public static int mm = 11;

    public static int mn = 10;

    public static int mo = 29;

    public static int mp = 3;

    public static int n = 12;

    public static int n0 = 0;

    public static int n1 = 6;

    public static int n2 = 58;

    public static int n3 = 110;

    public static int n4 = 7;

    public static int n5 = 59;

    public static int n6 = 111;

    public static int n7 = 39;

    public static int n8 = 91;

    public static int n9 = 20;

    public static int na = 72;

    public static int nb = 16;

    public static int nc = 68;

    public static int nd = 120;

    public static int nf = 12;

    public static int ng = 6;

    public static int nh = 22;

    public static int ni = 74;

    public static int nj = 1;

    public static int nk = 13;

    public static int nl = 2;

    public static int nm = 12;

    public static int nn = 11;

    public static int np = 4;

    public static int o = 13;

    public static int o0 = 1;

    public static int o1 = 7;

    public static int o2 = 59;

    public static int o3 = 111;

    public static int o4 = 8;

    public static int o5 = 60;

    public static int o6 = 112;

    public static int o7 = 40;

    public static int o8 = 92;

    public static int o9 = 21;

    public static int oa = 73;

    public static int ob = 17;

    public static int oc = 69;

    public static int oe = 0;

    public static int of = 13;

    public static int og = 7;

    public static int oh = 23;

    public static int oj = 2;

    public static int ok = 14;

    public static int om = 13;

    public static int on = 12;

    public static int oo = 0;

    public static int op = 5;

    public static int p = 14;

    public static int p0 = 2;

    public static int p1 = 8;

    public static int p2 = 60;

    public static int p3 = 112;

    public static int p4 = 9;

    public static int p5 = 61;

    public static int p6 = 113;

    public static int p7 = 41;

    public static int p8 = 93;

    public static int p9 = 22;

    public static int pa = 74;

    public static int pb = 18;

    public static int pc = 70;

    public static int pd = 0;

    public static int pe = 1;

    public static int pf = 14;

    public static int pg = 8;

    public static int ph = 24;

    public static int pi = 0;

    public static int pj = 3;

    public static int pk = 15;

    public static int pl = 0;

    public static int pm = 14;

    public static int pn = 13;

    public static int po = 1;

    public static int pp = 6;

    public static int q = 15;

    public static int q0 = 3;

    public static int q1 = 9;

    public static int q2 = 61;

    public static int q3 = 113;

    public static int q4 = 10;

    public static int q5 = 62;

    public static int q6 = 114;

    public static int q7 = 42;

    public static int q8 = 94;

    public static int q9 = 23;

    public static int qa = 75;

    public static int qb = 19;

    public static int qc = 71;

    public static int qd = 1;

    public static int qe = 2;

    public static int qf = 15;

    public static int qg = 9;

    public static int qh = 25;

    public static int qi = 1;

    public static int qj = 4;

    public static int qk = 16;

    public static int qm = 15;

    public static int qn = 14;

    public static int qo = 2;

    public static int qp = 7;

    public static int r = 16;

    public static int r1 = 10;

    public static int r2 = 62;

    public static int r3 = 114;

    public static int r4 = 11;

    public static int r5 = 63;

    public static int r6 = 115;

    public static int r7 = 43;

    public static int r8 = 95;

    public static int r9 = 24;

    public static int ra = 76;

    public static int rb = 20;

    public static int rc = 72;

    public static int rf = 16;

    public static int rg = 10;

    public static int rh = 26;

    public static int ri = 2;

    public static int rj = 5;

    public static int rk = 17;

    public static int rl = 0;

    public static int rm = 16;

    public static int rn = 15;

    public static int ro = 3;

    public static int rp = 8;

    public static int s = 17;

    public static int s0 = 0;

    public static int s1 = 11;

    public static int s2 = 63;

    public static int s3 = 115;

    public static int s4 = 12;

    public static int s5 = 64;

    public static int s6 = 116;

    public static int s7 = 44;

    public static int s8 = 96;

    public static int s9 = 25;

    public static int sa = 77;

    public static int sb = 21;

    public static int sc = 73;

    public static int sd = 0;

    public static int se = 0;

    public static int sf = 17;

    public static int sg = 11;

    public static int sh = 27;

    public static int si = 3;

    public static int sj = 6;

    public static int sk = 18;

    public static int sl = 1;

    public static int so = 4;

    public static int sp = 9;

    public static int t = 18;

    public static int t0 = 1;

    public static int t1 = 12;

    public static int t2 = 64;

    public static int t3 = 116;

    public static int t4 = 13;

    public static int t5 = 65;

    public static int t6 = 117;

    public static int t7 = 45;

    public static int t8 = 97;

    public static int t9 = 26;

    public static int ta = 78;

    public static int tb = 22;

    public static int tc = 74;

    public static int td = 1;

    public static int te = 1;

    public static int tf = 18;

    public static int tg = 12;

    public static int th = 28;

    public static int ti = 4;

    public static int tj = 7;

    public static int tk = 19;

    public static int tl = 2;

    public static int tm = 0;

    public static int tn = 0;

    public static int to = 5;

    public static int tp = 10;

    public static int u = 19;

    public static int u0 = 2;

    public static int u1 = 13;

    public static int u2 = 65;

    public static int u3 = 117;

    public static int u4 = 14;

    public static int u5 = 66;

    public static int u6 = 118;

    public static int u7 = 46;

    public static int u8 = 98;

    public static int u9 = 27;

    public static int ua = 79;

    public static int ub = 23;

    public static int uc = 75;

    public static int ud = 2;

    public static int ug = 13;

    public static int uh = 29;

    public static int ui = 5;

    public static int uj = 8;

    public static int uk = 20;

    public static int ul = 3;

    public static int um = 1;

    public static int un = 1;

    public static int uo = 6;

    public static int up = 11;

    public static int v = 20;

    public static int v0 = 3;

    public static int v1 = 14;

    public static int v2 = 66;

    public static int v3 = 118;

    public static int v4 = 15;

    public static int v5 = 67;

    public static int v6 = 119;

    public static int v7 = 47;

    public static int v8 = 99;

    public static int v9 = 28;

    public static int va = 80;

    public static int vb = 24;

    public static int vc = 76;

    public static int vd = 3;

    public static int ve = 0;

    public static int vf = 0;

    public static int vg = 14;

    public static int vh = 30;

    public static int vi = 6;

    public static int vk = 21;

    public static int vl = 4;

    public static int vm = 2;

    public static int vn = 2;

    public static int vo = 7;

    public static int vp = 12;

    public static int w = 21;

    public static int w1 = 15;

    public static int w2 = 67;

    public static int w3 = 119;

    public static int w4 = 16;

    public static int w5 = 68;

    public static int w6 = 120;

    public static int w7 = 48;

    public static int w8 = 100;

    public static int w9 = 29;

    public static int wa = 81;

    public static int wb = 25;

    public static int wc = 77;

    public static int wd = 4;

    public static int we = 1;

    public static int wf = 1;

    public static int wg = 15;

    public static int wh = 31;

    public static int wi = 7;

    public static int wj = 0;

    public static int wk = 22;

    public static int wm = 3;

    public static int wn = 3;

    public static int wo = 8;

    public static int wp = 13;

    public static int x = 22;

    public static int x0 = 0;

    public static int x1 = 16;

    public static int x2 = 68;

    public static int x3 = 120;

    public static int x4 = 17;

    public static int x5 = 69;

    public static int x6 = 121;

    public static int x7 = 49;

    public static int x8 = 101;

    public static int x9 = 30;

    public static int xa = 82;

    public static int xb = 26;

    public static int xc = 78;

    public static int xd = 5;

    public static int xe = 2;

    public static int xf = 2;

    public static int xg = 16;

    public static int xh = 32;

    public static int xi = 8;

    public static int xj = 1;

    public static int xk = 23;

    public static int xl = 0;

    public static int xm = 4;

    public static int xn = 4;

    public static int xo = 9;

    public static int xp = 14;

    public static int y = 23;

    public static int y0 = 1;

    public static int y1 = 17;

    public static int y2 = 69;

    public static int y3 = 121;

    public static int y4 = 18;

    public static int y5 = 70;

    public static int y6 = 122;

    public static int y7 = 50;

    public static int y8 = 102;

    public static int y9 = 31;

    public static int ya = 83;

    public static int yb = 27;

    public static int yc = 79;

    public static int yd = 6;

    public static int ye = 3;

    public static int yf = 3;

    public static int yg = 17;

    public static int yh = 33;

    public static int yj = 2;

    public static int yk = 24;

    public static int yl = 1;

    public static int yn = 5;

    public static int yo = 10;

    public static int z = 24;

    public static int z0 = 2;

    public static int z1 = 18;

    public static int z2 = 70;

    public static int z3 = 122;

    public static int z4 = 19;

    public static int z5 = 71;

    public static int z7 = 51;

    public static int z8 = 103;

    public static int z9 = 32;

    public static int za = 84;

    public static int zb = 28;

    public static int zc = 80;

    public static int ze = 4;

    public static int zf = 4;

    public static int zg = 18;

    public static int zh = 34;

    public static int zi = 0;

    public static int zj = 3;

    public static int zm = 0;

    public static int zn = 6;

    public static int zo = 11;

    public static int zp = 0;

    public static int[] E = new int[] {16842931};

    public static int[] G = new int[] {16843071};

    public static int[] I = new int[0];

    public static int[] J = new int[] {2130903155, 2130903162, 2130903348, 2130903592, 2130904149, 2130904269};

    public static int[] Q = new int[] {2130903522, 2130903632};

    public static int[] T = new int[] {
      16842994, 2130903258, 2130903259, 2130903777, 2130903778, 2130903869, 2130904074, 2130904076
    };

    public static int[] c0 = new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    public static int[] j0 = new int[] {16842960, 16843161};

    public static int[] m0 = new int[] {16843161, 16843849, 16843850, 16843851};

    public static int[] r0 = new int[] {16843033, 2130904095, 2130904256, 2130904257};

    public static int[] w0 = new int[] {16843074, 2130904253, 2130904254, 2130904255};

    public static int[] B0 = new int[] {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

    public static int[] J0 = new int[] {
      16842804, 2130903144, 2130903145, 2130903146, 2130903147, 2130903148, 2130903482, 2130903483, 2130903485,
      2130903487, 2130903490, 2130903491, 2130903492, 2130903494, 2130903506, 2130903546, 2130903571, 2130903580,
      2130903686, 2130903766, 2130904196, 2130904235
    };

    public static int[] g1 = new int[] {
      16842839, 16842926, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072,
      2130903073, 2130903074, 2130903075, 2130903076, 2130903077, 2130903078, 2130903080, 2130903081, 2130903082,
      2130903083, 2130903084, 2130903085, 2130903086, 2130903087, 2130903088, 2130903089, 2130903090, 2130903091,
      2130903092, 2130903093, 2130903094, 2130903095, 2130903096, 2130903097, 2130903098, 2130903102, 2130903114,
      2130903115, 2130903116, 2130903117, 2130903141, 2130903227, 2130903251, 2130903252, 2130903253, 2130903254,
      2130903255, 2130903261, 2130903262, 2130903290, 2130903297, 2130903354, 2130903355, 2130903356, 2130903357,
      2130903358, 2130903359, 2130903360, 2130903367, 2130903368, 2130903375, 2130903408, 2130903467, 2130903468,
      2130903469, 2130903474, 2130903476, 2130903496, 2130903497, 2130903500, 2130903501, 2130903502, 2130903604,
      2130903624, 2130903773, 2130903774, 2130903775, 2130903776, 2130903779, 2130903780, 2130903781, 2130903782,
      2130903783, 2130903784, 2130903785, 2130903786, 2130903787, 2130903898, 2130903899, 2130903900, 2130903924,
      2130903926, 2130903999, 2130904001, 2130904002, 2130904003, 2130904053, 2130904054, 2130904055, 2130904056,
      2130904085, 2130904086, 2130904153, 2130904208, 2130904210, 2130904211, 2130904212, 2130904214, 2130904215,
      2130904216, 2130904217, 2130904226, 2130904230, 2130904304, 2130904305, 2130904306, 2130904307, 2130904341,
      2130904363, 2130904364, 2130904365, 2130904366, 2130904367, 2130904368, 2130904369, 2130904370, 2130904371,
      2130904372
    };

    public static int[] E3 = new int[] {2130903119};

    public static int[] G3 = new int[] {2130903998, 2130904066};

    public static int[] J3 = new int[] {
      2130903274, 2130903275, 2130903276, 2130903277, 2130903278, 2130903279, 2130903280, 2130903281, 2130903282,
      2130903283
    };

    public static int[] U3 = new int[] {16843173, 16843551, 16844359, 2130903120, 2130903677};

    public static int[] a4 = new int[] {16843015, 2130903256, 2130903263, 2130903264};

    public static int[] f4 = new int[] {
      16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040,
      16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
      16843560, 16843701, 16843702, 16843770, 16843840, 2130903123, 2130903124, 2130903192, 2130903193, 2130903194,
      2130903286, 2130903390, 2130903391, 2130903480, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555,
      2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903565,
      2130903566, 2130903567, 2130903568, 2130903569, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700,
      2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709,
      2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718,
      2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727,
      2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736,
      2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903743, 2130903744, 2130903745, 2130903746,
      2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903755, 2130903759, 2130903863, 2130903864,
      2130903907, 2130903919, 2130903922, 2130903993, 2130903994, 2130903995, 2130904315, 2130904317, 2130904319,
      2130904346
    };

    public static int[] z6 = new int[] {
      16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999,
      16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702,
      16843840, 16844091, 16844092, 2130903192, 2130903193, 2130903194, 2130903286, 2130903323, 2130903324,
      2130903325, 2130903326, 2130903327, 2130903387, 2130903390, 2130903391, 2130903551, 2130903552, 2130903553,
      2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562,
      2130903563, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903688, 2130903696, 2130903697,
      2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706,
      2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715,
      2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724,
      2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733,
      2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903743,
      2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903755,
      2130903756, 2130903759
    };

    public static int[] K8 = new int[] {2130904009, 2130904010, 2130904011, 2130904012};

    public static int[] P8 = new int[] {2130903393, 2130903920};

    public static int[] S8 = new int[] {
      16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040,
      16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
      16843560, 16843701, 16843702, 16843770, 16843840, 2130903123, 2130903124, 2130903192, 2130903193, 2130903194,
      2130903286, 2130903390, 2130903480, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556,
      2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903565, 2130903566,
      2130903567, 2130903568, 2130903569, 2130903696, 2130903697, 2130903698, 2130903702, 2130903706, 2130903707,
      2130903708, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718,
      2130903719, 2130903720, 2130903721, 2130903722, 2130903725, 2130903730, 2130903731, 2130903734, 2130903735,
      2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903743, 2130903744, 2130903745,
      2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903755, 2130903759, 2130903863,
      2130903864, 2130903865, 2130903907, 2130903919, 2130903922, 2130903993, 2130903994, 2130903995, 2130904315,
      2130904317, 2130904319, 2130904346
    };

    public static int[] Wa = new int[] {
      16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040,
      16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
      16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903123, 2130903124, 2130903192,
      2130903193, 2130903194, 2130903286, 2130903386, 2130903390, 2130903391, 2130903466, 2130903480, 2130903551,
      2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560,
      2130903561, 2130903562, 2130903563, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903696,
      2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705,
      2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903715,
      2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724,
      2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733,
      2130903734, 2130903735, 2130903736, 2130903738, 2130903739, 2130903740, 2130903741, 2130903743, 2130903744,
      2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903755, 2130903759,
      2130903863, 2130903864, 2130903907, 2130903919, 2130903922, 2130903995, 2130904317, 2130904319
    };

    public static int[] od = new int[] {2130903676, 2130904139};

    public static int[] rd = new int[] {
      16842931, 2130903691, 2130903692, 2130903693, 2130903742, 2130903752, 2130903753
    };

    public static int[] zd = new int[] {
      2130903138, 2130903447, 2130903448, 2130903449, 2130903450, 2130903451, 2130903452, 2130903454, 2130903455,
      2130903456, 2130903841
    };

    public static int[] Ld = new int[] {
      2130903133, 2130903134, 2130903191, 2130903353, 2130903488, 2130903585, 2130904084, 2130904249
    };

    public static int[] Ud = new int[] {
      2130903572, 2130903573, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578
    };

    public static int[] ce = new int[] {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130903570, 2130903579, 2130903580, 2130903581, 2130904323
    };

    public static int[] ne = new int[] {16842755, 16842960, 16842961};

    public static int[] re = new int[] {16842755, 16842961};

    public static int[] ue = new int[] {
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050,
      16844051
    };

    public static int[] He = new int[] {16843173, 16844052};

    public static int[] Ke = new int[] {
      2130903122, 2130903217, 2130903246, 2130903407, 2130903441, 2130903625, 2130903626, 2130903627, 2130903628,
      2130903892, 2130904035, 2130904036, 2130904044, 2130904348
    };

    public static int[] Ze = new int[] {
      16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
      16843840, 2130903446, 2130903583, 2130903863, 2130903865, 2130904315, 2130904317, 2130904319
    };

    public static int[] uf = new int[] {
      16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903446,
      2130903583, 2130903863, 2130903865, 2130904317, 2130904319, 2130904350, 2130904351, 2130904352, 2130904353,
      2130904354
    };

    public static int[] Qf = new int[0];

    public static int[] Rf = new int[0];

    public static int[] Sf = new int[0];

    public static int[] Tf = new int[] {
      2130903446, 2130903480, 2130903583, 2130903675, 2130903865, 2130903907, 2130903914, 2130903915, 2130903916,
      2130903917, 2130904079, 2130904317
    };

    public static int[] gg = new int[] {
      16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903446,
      2130903583, 2130903863, 2130903865, 2130904317, 2130904319, 2130904349, 2130904350, 2130904351, 2130904352,
      2130904353
    };

    public static int[] Cg = new int[] {
      2130903583, 2130903865, 2130903866, 2130903867, 2130903884, 2130903886, 2130903887, 2130904320, 2130904321,
      2130904322, 2130904343, 2130904344, 2130904345
    };

    public static int[] Qg = new int[] {
      16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903192,
      2130903193, 2130903194, 2130903286, 2130903390, 2130903391, 2130903696, 2130903697, 2130903698, 2130903699,
      2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708,
      2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717,
      2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726,
      2130903727, 2130903728, 2130903729, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736,
      2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903743, 2130903744, 2130903745, 2130903746,
      2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903755, 2130903759, 2130903815, 2130903820,
      2130903842, 2130903844
    };

    public static int[] oi = new int[] {
      16842927, 16842948, 16843046, 16843047, 16843048, 2130903473, 2130903475, 2130903837, 2130904069
    };

    public static int[] yi = new int[] {16842931, 16842996, 16842997, 16843137};

    public static int[] Di = new int[] {16843436, 16843437};

    public static int[] Gi = new int[] {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

    public static int[] Ni = new int[] {
      16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236,
      16843237, 16843375, 2130903079, 2130903099, 2130903101, 2130903121, 2130903394, 2130903614, 2130903615,
      2130903883, 2130904067, 2130904308
    };

    public static int[] lj = new int[] {
      16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903927, 2130904144
    };

    public static int[] vj = new int[] {2130903845, 2130903846, 2130903847, 2130903848, 2130903849, 2130903850};

    public static int[] Cj = new int[] {
      2130903123, 2130903124, 2130903480, 2130903862, 2130903864, 2130903907, 2130903993, 2130903994, 2130903995,
      2130904317
    };

    public static int[] Nj = new int[] {
      2130903853, 2130903854, 2130903855, 2130903856, 2130903857, 2130903858, 2130903859, 2130903860
    };

    public static int[] Wj = new int[] {2130903885, 2130903888};

    public static int[] Zj = new int[] {
      16842901, 16842902, 16842903, 16842904, 16842927, 16843087, 16843108, 16843692, 16844085, 2130903221,
      2130903222, 2130904045, 2130904220, 2130904221, 2130904222, 2130904223, 2130904224, 2130904236, 2130904237,
      2130904238, 2130904239, 2130904243, 2130904244, 2130904245, 2130904246
    };

    public static int[] zk = new int[] {2130903128, 2130903442, 2130903688, 2130903852, 2130903863, 2130904071};

    public static int[] Gk = new int[] {2130903461, 2130903689};

    public static int[] Jk = new int[] {2130904193, 2130904194, 2130904195};

    public static int[] Nk = new int[] {2130903340, 2130904191};

    public static int[] Qk = new int[] {
      2130903140, 2130903477, 2130903478, 2130903479, 2130903765, 2130903811, 2130903819, 2130903868, 2130903880,
      2130903890, 2130904034, 2130904088, 2130904089, 2130904090, 2130904091, 2130904092, 2130904309, 2130904310,
      2130904311
    };

    public static int[] kl = new int[] {16843126, 16843465, 2130903891};

    public static int[] ol = new int[] {2130904133};

    public static int[] ql = new int[] {16842972, 16843551, 2130903730, 2130903863, 2130904346};

    public static int[] wl = new int[] {2130903893, 2130903896};

    public static int[] zl = new int[] {
      16842948, 16842987, 16842993, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903690,
      2130904018, 2130904083, 2130904126
    };

    public static int[] Ml = new int[] {
      16843037, 2130904022, 2130904023, 2130904024, 2130904025, 2130904026, 2130904027, 2130904028, 2130904029,
      2130904030, 2130904031, 2130904032, 2130904033
    };

    public static int[] am = new int[] {
      16842970, 16843039, 16843296, 16843364, 2130903341, 2130903376, 2130903462, 2130903586, 2130903616, 2130903687,
      2130903996, 2130903997, 2130904051, 2130904052, 2130904145, 2130904150, 2130904347
    };

    public static int[] sm = new int[] {16842930, 16843126, 16843131, 16843362, 2130903925};

    public static int[] ym = new int[] {16842960, 2130903392};

    public static int[] Bm = new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    public static int[] Im = new int[] {16843161};

    public static int[] Km = new int[] {2130903463};

    public static int[] Mm = new int[] {
      16843044, 16843045, 16843074, 2130904073, 2130904087, 2130904151, 2130904152, 2130904154, 2130904250,
      2130904251, 2130904252, 2130904312, 2130904313, 2130904314
    };

    public static int[] bn = new int[] {
      16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692,
      16844165, 2130903571, 2130903580, 2130904196, 2130904235
    };

    public static int[] sn = new int[] {
      16842901, 16842902, 16842903, 16843087, 16843105, 16843106, 16843107, 16843108, 16843692, 2130903221,
      2130903222, 2130904233, 2130904236, 2130904237
    };

    public static int[] Hn = new int[] {
      16842927, 16843072, 2130903257, 2130903349, 2130903350, 2130903395, 2130903396, 2130903397, 2130903398,
      2130903399, 2130903400, 2130903788, 2130903789, 2130903813, 2130903839, 2130903876, 2130903877, 2130903925,
      2130904146, 2130904147, 2130904148, 2130904259, 2130904261, 2130904262, 2130904263, 2130904264, 2130904265,
      2130904266, 2130904267, 2130904268
    };

    public static int[] no = new int[] {
      16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840,
      2130904315
    };

    public static int[] Ao = new int[] {
      16842960, 2130903149, 2130903388, 2130903389, 2130903498, 2130903689, 2130903861, 2130903907, 2130904127,
      2130904316, 2130904318
    };

    public static int[] Mo = new int[] {2130903392, 2130904014, 2130904015, 2130904016, 2130904017};

    public static int[] So = new int[] {16842752, 16842970, 2130903894, 2130903895, 2130904247};

    public static int[] Yo = new int[] {16842964, 2130903164, 2130903165};

    public static int[] cp = new int[] {16842948};

    public static int[] ep = new int[] {16842960, 16842994, 16842995};

    public static int[] ip = new int[] {
      16842960, 2130903064, 2130903065, 2130903339, 2130903498, 2130903620, 2130903621, 2130903861, 2130903865,
      2130903889, 2130903907, 2130904057, 2130904316, 2130904325, 2130904342
    };

    public static int[] yp = new int[] {2130903387};
  }
}
