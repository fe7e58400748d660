package tv.athena.live.beauty.api;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int a = 2130772011;
    }

    public static final class animator {
        private animator() {
        }

        public static int a = 2130837509;
        public static int b = 2130837510;
        public static int c = 2130837511;
        public static int d = 2130837512;
        public static int e = 2130837513;
        public static int f = 2130837514;
    }

    public static final class attr {
        private attr() {
        }

        public static int a = 2130903120;
        public static int b = 2130903409;
        public static int c = 2130903540;
        public static int d = 2130903541;
        public static int e = 2130903542;
        public static int f = 2130903543;
        public static int g = 2130903544;
        public static int h = 2130903570;
        public static int i = 2130903572;
        public static int j = 2130903573;
        public static int k = 2130903574;
        public static int l = 2130903575;
        public static int m = 2130903576;
        public static int n = 2130903577;
        public static int o = 2130903579;
        public static int p = 2130903580;
        public static int q = 2130903581;
        public static int r = 2130903676;
        public static int s = 2130903690;
        public static int t = 2130903691;
        public static int u = 2130903692;
        public static int v = 2130903693;
        public static int w = 2130903742;
        public static int x = 2130903752;
        public static int y = 2130903753;
        public static int z = 2130904013;
        public static int A = 2130904018;
        public static int B = 2130904083;
        public static int C = 2130904126;
        public static int D = 2130904139;
        public static int E = 2130904323;
    }

    public static final class bool {
        private bool() {
        }

        public static int a = 2130968576;
    }

    public static final class color {
        private color() {
        }

        public static int a = 2131034169;
        public static int b = 2131034170;
        public static int c = 2131034620;
        public static int d = 2131034621;
        public static int e = 2131034622;
        public static int f = 2131034661;
        public static int g = 2131034677;
        public static int h = 2131034684;
        public static int i = 2131034685;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int a = 2131099744;
        public static int b = 2131099745;
        public static int c = 2131099746;
        public static int d = 2131099747;
        public static int e = 2131099748;
        public static int f = 2131099749;
        public static int g = 2131099750;
        public static int h = 2131099820;
        public static int i = 2131099821;
        public static int j = 2131099822;
        public static int k = 2131099836;
        public static int l = 2131099837;
        public static int m = 2131099838;
        public static int n = 2131099992;
        public static int o = 2131099993;
        public static int p = 2131099994;
        public static int q = 2131099995;
        public static int r = 2131099996;
        public static int s = 2131099997;
        public static int t = 2131099998;
        public static int u = 2131099999;
        public static int v = 2131100000;
        public static int w = 2131100001;
        public static int x = 2131100002;
        public static int y = 2131100003;
        public static int z = 2131100004;
        public static int A = 2131100005;
        public static int B = 2131100006;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int a = 2131165661;
        public static int b = 2131165662;
        public static int c = 2131165663;
        public static int d = 2131165664;
        public static int e = 2131165665;
        public static int f = 2131165666;
        public static int g = 2131165667;
        public static int h = 2131165668;
        public static int i = 2131165669;
        public static int j = 2131165670;
        public static int k = 2131165671;
        public static int l = 2131165672;
    }

    public static final class id {
        private id() {
        }

        public static int A = 2131230780;
        public static int B = 2131230781;
        public static int C = 2131230782;
        public static int D = 2131230783;
        public static int E = 2131230784;
        public static int F = 2131230785;
        public static int G = 2131230786;
        public static int H = 2131230794;
        public static int I = 2131230805;
        public static int J = 2131230807;
        public static int K = 2131230808;
        public static int L = 2131230814;
        public static int M = 2131230815;
        public static int N = 2131230837;
        public static int O = 2131230860;
        public static int P = 2131230861;
        public static int Q = 2131230927;
        public static int R = 2131230943;
        public static int S = 2131231001;
        public static int T = 2131231037;
        public static int U = 2131231038;
        public static int V = 2131231207;
        public static int W = 2131231211;
        public static int X = 2131231286;
        public static int Y = 2131231287;
        public static int Z = 2131231310;
        public static int a = 2131230751;
        public static int a0 = 2131231326;
        public static int b = 2131230755;
        public static int b0 = 2131231327;
        public static int c = 2131230756;
        public static int c0 = 2131231367;
        public static int d = 2131230757;
        public static int d0 = 2131231376;
        public static int e = 2131230758;
        public static int e0 = 2131231377;
        public static int f = 2131230759;
        public static int f0 = 2131231431;
        public static int g = 2131230760;
        public static int g0 = 2131231482;
        public static int h = 2131230761;
        public static int h0 = 2131231483;
        public static int i = 2131230762;
        public static int i0 = 2131231488;
        public static int j = 2131230763;
        public static int j0 = 2131231590;
        public static int k = 2131230764;
        public static int k0 = 2131231591;
        public static int l = 2131230765;
        public static int l0 = 2131231689;
        public static int m = 2131230766;
        public static int m0 = 2131231692;
        public static int n = 2131230767;
        public static int n0 = 2131231693;
        public static int o = 2131230768;
        public static int o0 = 2131231787;
        public static int p = 2131230769;
        public static int p0 = 2131231799;
        public static int q = 2131230770;
        public static int q0 = 2131231805;
        public static int r = 2131230771;
        public static int r0 = 2131231823;
        public static int s = 2131230772;
        public static int s0 = 2131231824;
        public static int t = 2131230773;
        public static int t0 = 2131231825;
        public static int u = 2131230774;
        public static int u0 = 2131231826;
        public static int v = 2131230775;
        public static int v0 = 2131231831;
        public static int w = 2131230776;
        public static int w0 = 2131231833;
        public static int x = 2131230777;
        public static int x0 = 2131231834;
        public static int y = 2131230778;
        public static int y0 = 2131231835;
        public static int z = 2131230779;
        public static int z0 = 2131231842;
        public static int A0 = 2131231843;
        public static int B0 = 2131231878;
        public static int C0 = 2131231883;
        public static int D0 = 2131231897;
        public static int E0 = 2131232030;
        public static int F0 = 2131232032;
        public static int G0 = 2131232033;
        public static int H0 = 2131232038;
    }

    public static final class integer {
        private integer() {
        }

        public static int a = 2131296261;
        public static int b = 2131296280;
    }

    public static final class layout {
        private layout() {
        }

        public static int a = 2131427459;
        public static int b = 2131427585;
        public static int c = 2131427586;
        public static int d = 2131427596;
        public static int e = 2131427597;
        public static int f = 2131427690;
        public static int g = 2131427691;
        public static int h = 2131427692;
        public static int i = 2131427693;
        public static int j = 2131427694;
        public static int k = 2131427695;
        public static int l = 2131427696;
        public static int m = 2131427697;
        public static int n = 2131427698;
        public static int o = 2131427699;
        public static int p = 2131427700;
    }

    public static final class string {
        private string() {
        }

        public static int a = 2131689502;
        public static int b = 2131690059;
    }

    public static final class style {
        private style() {
        }

        public static int a = 2131755413;
        public static int b = 2131755414;
        public static int c = 2131755415;
        public static int d = 2131755416;
        public static int e = 2131755417;
        public static int f = 2131755418;
        public static int g = 2131755419;
        public static int h = 2131755420;
        public static int i = 2131755421;
        public static int j = 2131755422;
        public static int k = 2131755670;
        public static int l = 2131755671;
        public static int m = 2131755774;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] a = new int[]{16843173, 16843551, 16844359, 2130903120, 2130903677};
        public static int b = 0;
        public static int c = 1;
        public static int d = 2;
        public static int e = 3;
        public static int f = 4;
        public static int[] g = new int[]{2130903676, 2130904139};
        public static int h = 0;
        public static int i = 1;
        public static int[] j = new int[]{16842931, 2130903691, 2130903692, 2130903693, 2130903742, 2130903752, 2130903753};
        public static int k = 0;
        public static int l = 1;
        public static int m = 2;
        public static int n = 3;
        public static int o = 4;
        public static int p = 5;
        public static int q = 6;
        public static int[] r = new int[]{2130903572, 2130903573, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578};
        public static int s = 0;
        public static int t = 1;
        public static int u = 2;
        public static int v = 3;
        public static int w = 4;
        public static int x = 5;
        public static int y = 6;
        public static int[] z = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903570, 2130903579, 2130903580, 2130903581, 2130904323};
        public static int A = 0;
        public static int B = 1;
        public static int C = 2;
        public static int D = 3;
        public static int E = 4;
        public static int F = 5;
        public static int G = 6;
        public static int H = 7;
        public static int I = 8;
        public static int J = 9;
        public static int[] K = new int[]{16842755, 16842960, 16842961};
        public static int L = 0;
        public static int M = 1;
        public static int N = 2;
        public static int[] O = new int[]{16842755, 16842961};
        public static int P = 0;
        public static int Q = 1;
        public static int[] R = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int S = 0;
        public static int T = 1;
        public static int U = 2;
        public static int V = 3;
        public static int W = 4;
        public static int X = 5;
        public static int Y = 6;
        public static int Z = 7;
        public static int a0 = 8;
        public static int b0 = 9;
        public static int c0 = 10;
        public static int d0 = 11;
        public static int[] e0 = new int[]{16843173, 16844052};
        public static int f0 = 0;
        public static int g0 = 1;
        public static int[] h0 = new int[]{16842948, 16842987, 16842993, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903690, 2130904018, 2130904083, 2130904126};
        public static int i0 = 0;
        public static int j0 = 1;
        public static int k0 = 2;
        public static int l0 = 3;
        public static int m0 = 4;
        public static int n0 = 5;
        public static int o0 = 6;
        public static int p0 = 7;
        public static int q0 = 8;
        public static int r0 = 9;
        public static int s0 = 10;
        public static int t0 = 11;
    }
}
