package tv.athena.live.videoeffect;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int attrRes1 = 2130903409;
        public static int attrRes2 = 2130903570;
        public static int attrRes3 = 2130903572;
        public static int attrRes4 = 2130903573;
        public static int attrRes5 = 2130903574;
        public static int attrRes6 = 2130903575;
        public static int attrRes7 = 2130903576;
        public static int attrRes8 = 2130903577;
        public static int attrRes9 = 2130903579;
        public static int attrRes10 = 2130903581;
        public static int attrRes11 = 2130903676;
        public static int attrRes12 = 2130903691;
        public static int attrRes13 = 2130903692;
        public static int attrRes14 = 2130903693;
        public static int attrRes15 = 2130903742;
        public static int attrRes16 = 2130903752;
        public static int attrRes17 = 2130903753;
        public static int attrRes18 = 2130904139;

        private attr() {
        }
    }

    public static final class bool {
        public static int boolRes1 = 2130968576;

        private bool() {
        }
    }

    public static final class color {
        public static int colorRes1 = 2131034620;
        public static int colorRes2 = 2131034621;
        public static int colorRes3 = 2131034622;
        public static int colorRes4 = 2131034661;
        public static int colorRes5 = 2131034677;
        public static int colorRes6 = 2131034684;
        public static int colorRes7 = 2131034685;

        private color() {
        }
    }

    public static final class dimen {
        public static int dimenRes1 = 2131099744;
        public static int dimenRes2 = 2131099745;
        public static int dimenRes3 = 2131099746;
        public static int dimenRes4 = 2131099747;
        public static int dimenRes5 = 2131099748;
        public static int dimenRes6 = 2131099992;
        public static int dimenRes7 = 2131099993;
        public static int dimenRes8 = 2131099994;
        public static int dimenRes9 = 2131099995;
        public static int dimenRes10 = 2131099996;
        public static int dimenRes11 = 2131099997;
        public static int dimenRes12 = 2131099998;
        public static int dimenRes13 = 2131099999;
        public static int dimenRes14 = 2131100000;
        public static int dimenRes15 = 2131100001;
        public static int dimenRes16 = 2131100002;
        public static int dimenRes17 = 2131100003;
        public static int dimenRes18 = 2131100004;
        public static int dimenRes19 = 2131100005;
        public static int dimenRes20 = 2131100006;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int drawableRes1 = 2131165661;
        public static int drawableRes2 = 2131165662;
        public static int drawableRes3 = 2131165663;
        public static int drawableRes4 = 2131165664;
        public static int drawableRes5 = 2131165665;
        public static int drawableRes6 = 2131165666;
        public static int drawableRes7 = 2131165667;
        public static int drawableRes8 = 2131165668;
        public static int drawableRes9 = 2131165669;
        public static int drawableRes10 = 2131165670;
        public static int drawableRes11 = 2131165671;
        public static int drawableRes12 = 2131165672;

        private drawable() {
        }
    }

    public static final class id {
        public static int idRes1 = 2131231591;
        public static int idRes2 = 2131231689;
        public static int idRes3 = 2131231692;
        public static int idRes4 = 2131231693;
        public static int idRes5 = 2131231799;
        public static int idRes6 = 2131231805;
        public static int idRes7 = 2131231833;
        public static int idRes8 = 2131231842;
        public static int idRes9 = 2131231843;
        public static int idRes10 = 2131231878;
        public static int idRes11 = 2131231883;
        public static int idRes12 = 2131231897;
        public static int idRes13 = 2131230794;
        public static int idRes14 = 2131230805;
        public static int idRes15 = 2131230807;
        public static int idRes16 = 2131230808;
        public static int idRes17 = 2131230814;
        public static int idRes18 = 2131230815;
        public static int idRes19 = 2131230837;
        public static int idRes20 = 2131230860;
        public static int idRes21 = 2131230861;
        public static int idRes22 = 2131230927;
        public static int idRes23 = 2131230943;
        public static int idRes24 = 2131231037;
        public static int idRes25 = 2131231038;
        public static int idRes26 = 2131231207;
        public static int idRes27 = 2131231286;
        public static int idRes28 = 2131231287;
        public static int idRes29 = 2131231310;
        public static int idRes30 = 2131231326;
        public static int idRes31 = 2131231367;
        public static int idRes32 = 2131231376;
        public static int idRes33 = 2131231377;
        public static int idRes34 = 2131231431;
        public static int idRes35 = 2131231482;
        public static int idRes36 = 2131231483;
        public static int idRes37 = 2131231488;
        public static int idRes38 = 2131231590;

        private id() {
        }
    }

    public static final class integer {
        public static int integerRes1 = 2131296261;
        public static int integerRes2 = 2131296280;

        private integer() {
        }
    }

    public static final class layout {
        public static int layoutRes1 = 2131427585;
        public static int layoutRes2 = 2131427586;
        public static int layoutRes3 = 2131427596;
        public static int layoutRes4 = 2131427597;
        public static int layoutRes5 = 2131427690;
        public static int layoutRes6 = 2131427691;
        public static int layoutRes7 = 2131427692;
        public static int layoutRes8 = 2131427693;
        public static int layoutRes9 = 2131427694;
        public static int layoutRes10 = 2131427695;
        public static int layoutRes11 = 2131427696;
        public static int layoutRes12 = 2131427697;
        public static int layoutRes13 = 2131427698;
        public static int layoutRes14 = 2131427699;
        public static int layoutRes15 = 2131427700;

        private layout() {
        }
    }

    public static final class string {
        public static int stringRes1 = 2131690059;

        private string() {
        }
    }

    public static final class style {
        public static int styleRes1 = 2131755413;
        public static int styleRes2 = 2131755414;
        public static int styleRes3 = 2131755415;
        public static int styleRes4 = 2131755416;
        public static int styleRes5 = 2131755417;
        public static int styleRes6 = 2131755418;
        public static int styleRes7 = 2131755419;
        public static int styleRes8 = 2131755420;
        public static int styleRes9 = 2131755421;
        public static int styleRes10 = 2131755422;
        public static int styleRes11 = 2131755670;
        public static int styleRes12 = 2131755671;
        public static int styleRes13 = 2131755774;

        private style() {
        }
    }

    public static final class styleable {
        public static int styleableIndex1 = 6;
        public static int styleableIndex2 = 7;
        public static int styleableIndex3 = 8;
        public static int styleableIndex4 = 9;
        public static int styleableIndex5 = 0;
        public static int styleableIndex6 = 1;
        public static int styleableIndex7 = 0;
        public static int styleableIndex8 = 1;
        public static int styleableIndex9 = 2;
        public static int styleableIndex10 = 3;
        public static int styleableIndex11 = 4;
        public static int styleableIndex12 = 5;
        public static int styleableIndex13 = 6;
        public static int styleableIndex14 = 0;
        public static int styleableIndex15 = 1;
        public static int styleableIndex16 = 2;
        public static int styleableIndex17 = 3;
        public static int styleableIndex18 = 4;
        public static int styleableIndex19 = 5;
        public static int styleableIndex20 = 6;
        public static int styleableIndex21 = 0;
        public static int styleableIndex22 = 1;
        public static int styleableIndex23 = 2;
        public static int styleableIndex24 = 3;
        public static int styleableIndex25 = 4;
        public static int styleableIndex26 = 5;
        public static int[] styleableGroup1 = {2130903676, 2130904139};
        public static int[] styleableGroup2 = {16842931, 2130903691, 2130903692, 2130903693, 2130903742, 2130903752, 2130903753};
        public static int[] styleableGroup3 = {2130903572, 2130903573, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578};
        public static int[] styleableGroup4 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903570, 2130903579, 2130903580, 2130903581, 2130904323};

        private styleable() {
        }
    }
}
