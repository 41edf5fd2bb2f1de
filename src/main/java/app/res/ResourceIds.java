/*
 * Holds view ids as int constants in two forms and has no methods, state or call order. The
 * numeric group stores fixed literals whose names end in their own value, so a raw number found
 * elsewhere can be matched to a constant by its name alone. The named group takes each value from
 * a field of the app's generated R.id class instead of a literal. Every member is a public static
 * final int, and the class is final, so no subclass can add or hide ids.
 */
package app.res;

// View ids, each named after its value.
public final class ResourceIds {

  /**
   * First run of literal ids, in ascending order from 2131427567 to 2131428666 with gaps. Each one
   * is a compile-time constant, so the compiler copies the number into any class that reads it. A
   * changed value here reaches those classes only once they are recompiled as well.
   */
  public static final int ID_2131427567 = 2131427567;
  public static final int ID_2131427568 = 2131427568;
  public static final int ID_2131427569 = 2131427569;
  public static final int ID_2131427570 = 2131427570;
  public static final int ID_2131427571 = 2131427571;
  public static final int ID_2131427572 = 2131427572;
  /**
   * 2131427573 is skipped between its neighbours, 2131427572 and 2131427574, so no constant holds
   * it. Any new constant must keep its name suffix equal to its value and go in ascending
   * position, or the naming rule and the order break.
   */
  public static final int ID_2131427574 = 2131427574;
  public static final int ID_2131427575 = 2131427575;
  public static final int ID_2131427576 = 2131427576;
  public static final int ID_2131427577 = 2131427577;
  public static final int ID_2131427578 = 2131427578;
  public static final int ID_2131427579 = 2131427579;
  public static final int ID_2131427580 = 2131427580;
  public static final int ID_2131427581 = 2131427581;
  public static final int ID_2131427582 = 2131427582;
  public static final int ID_2131427583 = 2131427583;
  public static final int ID_2131427584 = 2131427584;
  public static final int ID_2131427585 = 2131427585;
  public static final int ID_2131427586 = 2131427586;
  public static final int ID_2131427587 = 2131427587;
  public static final int ID_2131427588 = 2131427588;
  /**
   * The run jumps from 2131427588 to 2131427619 here, so values between them cannot be assumed to
   * exist as constants without checking the second run too.
   */
  public static final int ID_2131427619 = 2131427619;
  public static final int ID_2131427674 = 2131427674;
  public static final int ID_2131427682 = 2131427682;
  /**
   * 2131427692 and 2131427693 close a short pair here. 2131427694 and 2131427695 continue the same
   * count in the second run, so consecutive values can sit far apart in the file.
   */
  public static final int ID_2131427692 = 2131427692;
  public static final int ID_2131427693 = 2131427693;
  /**
   * From here the run thins out to single values with wide jumps, such as 2131427764 to
   * 2131427802. A search for a value between two listed ones must also cover the second run.
   */
  public static final int ID_2131427755 = 2131427755;
  public static final int ID_2131427757 = 2131427757;
  public static final int ID_2131427761 = 2131427761;
  public static final int ID_2131427764 = 2131427764;
  public static final int ID_2131427802 = 2131427802;
  public static final int ID_2131427810 = 2131427810;
  public static final int ID_2131427851 = 2131427851;
  public static final int ID_2131427869 = 2131427869;
  public static final int ID_2131427871 = 2131427871;
  public static final int ID_2131427872 = 2131427872;
  /**
   * 2131427884 through 2131427907 are dense here, with small gaps such as 2131427886 and
   * 2131427902 to 2131427903 left out.
   */
  public static final int ID_2131427884 = 2131427884;
  public static final int ID_2131427885 = 2131427885;
  public static final int ID_2131427887 = 2131427887;
  public static final int ID_2131427890 = 2131427890;
  public static final int ID_2131427892 = 2131427892;
  public static final int ID_2131427894 = 2131427894;
  public static final int ID_2131427896 = 2131427896;
  public static final int ID_2131427897 = 2131427897;
  public static final int ID_2131427898 = 2131427898;
  public static final int ID_2131427899 = 2131427899;
  public static final int ID_2131427900 = 2131427900;
  public static final int ID_2131427901 = 2131427901;
  public static final int ID_2131427904 = 2131427904;
  public static final int ID_2131427905 = 2131427905;
  public static final int ID_2131427906 = 2131427906;
  public static final int ID_2131427907 = 2131427907;
  /**
   * The run jumps from 2131427907 to 2131428004. The second run supplies values inside that span,
   * for example 2131427909 up to 2131427938 and 2131428000 to 2131428003.
   */
  public static final int ID_2131428004 = 2131428004;
  public static final int ID_2131428006 = 2131428006;
  public static final int ID_2131428008 = 2131428008;
  public static final int ID_2131428009 = 2131428009;
  public static final int ID_2131428010 = 2131428010;
  public static final int ID_2131428011 = 2131428011;
  public static final int ID_2131428012 = 2131428012;
  /**
   * Gaps reappear after 2131428012, for example 2131428013 to 2131428015, which are absent from
   * this run.
   */
  public static final int ID_2131428016 = 2131428016;
  public static final int ID_2131428019 = 2131428019;
  public static final int ID_2131428020 = 2131428020;
  public static final int ID_2131428023 = 2131428023;
  public static final int ID_2131428025 = 2131428025;
  public static final int ID_2131428027 = 2131428027;
  public static final int ID_2131428035 = 2131428035;
  public static final int ID_2131428036 = 2131428036;
  public static final int ID_2131428037 = 2131428037;
  public static final int ID_2131428039 = 2131428039;
  public static final int ID_2131428040 = 2131428040;
  public static final int ID_2131428041 = 2131428041;
  public static final int ID_2131428042 = 2131428042;
  public static final int ID_2131428043 = 2131428043;
  /**
   * 2131428048 to 2131428052 run without a break. The second run then supplies 2131428056 up to
   * 2131428092, after which this run resumes at 2131428093.
   */
  public static final int ID_2131428048 = 2131428048;
  public static final int ID_2131428049 = 2131428049;
  public static final int ID_2131428050 = 2131428050;
  public static final int ID_2131428051 = 2131428051;
  public static final int ID_2131428052 = 2131428052;
  public static final int ID_2131428093 = 2131428093;
  public static final int ID_2131428094 = 2131428094;
  public static final int ID_2131428096 = 2131428096;
  public static final int ID_2131428098 = 2131428098;
  public static final int ID_2131428101 = 2131428101;
  public static final int ID_2131428103 = 2131428103;
  public static final int ID_2131428104 = 2131428104;
  /**
   * The jump from 2131428104 to 2131428244 is the widest in this run, 140 apart.
   */
  public static final int ID_2131428244 = 2131428244;
  public static final int ID_2131428250 = 2131428250;
  public static final int ID_2131428262 = 2131428262;
  public static final int ID_2131428265 = 2131428265;
  public static final int ID_2131428275 = 2131428275;
  public static final int ID_2131428287 = 2131428287;
  public static final int ID_2131428297 = 2131428297;
  public static final int ID_2131428303 = 2131428303;
  /**
   * 2131428303 and 2131428304 are a consecutive pair. 2131428313 through 2131428319 then run
   * unbroken.
   */
  public static final int ID_2131428304 = 2131428304;
  public static final int ID_2131428307 = 2131428307;
  public static final int ID_2131428308 = 2131428308;
  public static final int ID_2131428311 = 2131428311;
  public static final int ID_2131428313 = 2131428313;
  public static final int ID_2131428314 = 2131428314;
  public static final int ID_2131428315 = 2131428315;
  public static final int ID_2131428316 = 2131428316;
  public static final int ID_2131428317 = 2131428317;
  public static final int ID_2131428318 = 2131428318;
  public static final int ID_2131428319 = 2131428319;
  /**
   * This run resumes at 2131428356 after 2131428319. The values 2131428320 to 2131428355 that fall
   * in between are partly held by the second run.
   */
  public static final int ID_2131428356 = 2131428356;
  public static final int ID_2131428363 = 2131428363;
  public static final int ID_2131428369 = 2131428369;
  public static final int ID_2131428370 = 2131428370;
  public static final int ID_2131428374 = 2131428374;
  public static final int ID_2131428375 = 2131428375;
  public static final int ID_2131428377 = 2131428377;
  public static final int ID_2131428384 = 2131428384;
  public static final int ID_2131428392 = 2131428392;
  public static final int ID_2131428394 = 2131428394;
  public static final int ID_2131428395 = 2131428395;
  public static final int ID_2131428403 = 2131428403;
  public static final int ID_2131428422 = 2131428422;
  /**
   * 2131428465 to 2131428469 form an unbroken block of five.
   */
  public static final int ID_2131428465 = 2131428465;
  public static final int ID_2131428466 = 2131428466;
  public static final int ID_2131428467 = 2131428467;
  public static final int ID_2131428468 = 2131428468;
  public static final int ID_2131428469 = 2131428469;
  public static final int ID_2131428503 = 2131428503;
  public static final int ID_2131428506 = 2131428506;
  public static final int ID_2131428518 = 2131428518;
  public static final int ID_2131428536 = 2131428536;
  public static final int ID_2131428540 = 2131428540;
  public static final int ID_2131428546 = 2131428546;
  public static final int ID_2131428547 = 2131428547;
  public static final int ID_2131428554 = 2131428554;
  /**
   * 2131428626 follows 2131428554 here. The second run holds values from 2131428557 to 2131428622
   * that fall in this gap.
   */
  public static final int ID_2131428626 = 2131428626;
  public static final int ID_2131428627 = 2131428627;
  public static final int ID_2131428628 = 2131428628;
  public static final int ID_2131428629 = 2131428629;
  public static final int ID_2131428631 = 2131428631;
  public static final int ID_2131428632 = 2131428632;
  public static final int ID_2131428635 = 2131428635;
  public static final int ID_2131428636 = 2131428636;
  public static final int ID_2131428637 = 2131428637;
  public static final int ID_2131428638 = 2131428638;
  public static final int ID_2131428641 = 2131428641;
  public static final int ID_2131428642 = 2131428642;
  public static final int ID_2131428643 = 2131428643;
  public static final int ID_2131428644 = 2131428644;
  public static final int ID_2131428646 = 2131428646;
  public static final int ID_2131428650 = 2131428650;
  public static final int ID_2131428651 = 2131428651;
  public static final int ID_2131428657 = 2131428657;
  public static final int ID_2131428658 = 2131428658;
  public static final int ID_2131428660 = 2131428660;
  public static final int ID_2131428661 = 2131428661;
  public static final int ID_2131428662 = 2131428662;
  public static final int ID_2131428663 = 2131428663;
  public static final int ID_2131428664 = 2131428664;
  public static final int ID_2131428665 = 2131428665;
  /**
   * Last and highest value of this run. The second run carries on just above it with 2131428667.
   */
  public static final int ID_2131428666 = 2131428666;

  /**
   * Second run of literal ids, also ascending, from 2131427445 up to 2131428746. It starts below
   * the first run's lowest value, 2131427567, and fills many of that run's gaps. Finding whether a
   * number has a constant therefore means checking both runs.
   */
  public static final int ID_2131427445 = 2131427445;
  public static final int ID_2131427446 = 2131427446;
  public static final int ID_2131427470 = 2131427470;
  public static final int ID_2131427492 = 2131427492;
  public static final int ID_2131427493 = 2131427493;
  public static final int ID_2131427495 = 2131427495;
  public static final int ID_2131427497 = 2131427497;
  public static final int ID_2131427498 = 2131427498;
  /**
   * 2131427497 to 2131427499 run consecutively, and then single values with gaps follow.
   */
  public static final int ID_2131427499 = 2131427499;
  public static final int ID_2131427501 = 2131427501;
  public static final int ID_2131427503 = 2131427503;
  public static final int ID_2131427504 = 2131427504;
  public static final int ID_2131427510 = 2131427510;
  public static final int ID_2131427511 = 2131427511;
  public static final int ID_2131427516 = 2131427516;
  public static final int ID_2131427522 = 2131427522;
  /**
   * 2131427557 to 2131427566 run without a gap and stop one below the first run's 2131427567. The
   * two runs together therefore cover 2131427557 through 2131427572 unbroken.
   */
  public static final int ID_2131427557 = 2131427557;
  public static final int ID_2131427558 = 2131427558;
  public static final int ID_2131427559 = 2131427559;
  public static final int ID_2131427560 = 2131427560;
  public static final int ID_2131427561 = 2131427561;
  public static final int ID_2131427562 = 2131427562;
  public static final int ID_2131427563 = 2131427563;
  public static final int ID_2131427564 = 2131427564;
  public static final int ID_2131427565 = 2131427565;
  public static final int ID_2131427566 = 2131427566;
  /**
   * Continues directly from the first run's 2131427693 with 2131427694. Then it climbs in small
   * steps to 2131427752, below the first run's 2131427755.
   */
  public static final int ID_2131427694 = 2131427694;
  public static final int ID_2131427695 = 2131427695;
  public static final int ID_2131427706 = 2131427706;
  public static final int ID_2131427708 = 2131427708;
  public static final int ID_2131427711 = 2131427711;
  public static final int ID_2131427712 = 2131427712;
  public static final int ID_2131427713 = 2131427713;
  public static final int ID_2131427718 = 2131427718;
  public static final int ID_2131427719 = 2131427719;
  public static final int ID_2131427721 = 2131427721;
  public static final int ID_2131427722 = 2131427722;
  public static final int ID_2131427723 = 2131427723;
  public static final int ID_2131427724 = 2131427724;
  public static final int ID_2131427730 = 2131427730;
  public static final int ID_2131427731 = 2131427731;
  public static final int ID_2131427735 = 2131427735;
  public static final int ID_2131427736 = 2131427736;
  public static final int ID_2131427738 = 2131427738;
  public static final int ID_2131427740 = 2131427740;
  public static final int ID_2131427742 = 2131427742;
  public static final int ID_2131427744 = 2131427744;
  public static final int ID_2131427745 = 2131427745;
  public static final int ID_2131427746 = 2131427746;
  public static final int ID_2131427749 = 2131427749;
  public static final int ID_2131427750 = 2131427750;
  public static final int ID_2131427752 = 2131427752;
  /**
   * Picks up just after the first run's 2131427907, mostly in steps of one or two, up to
   * 2131427938.
   */
  public static final int ID_2131427909 = 2131427909;
  public static final int ID_2131427911 = 2131427911;
  public static final int ID_2131427913 = 2131427913;
  public static final int ID_2131427915 = 2131427915;
  public static final int ID_2131427917 = 2131427917;
  public static final int ID_2131427920 = 2131427920;
  public static final int ID_2131427921 = 2131427921;
  public static final int ID_2131427922 = 2131427922;
  public static final int ID_2131427923 = 2131427923;
  public static final int ID_2131427924 = 2131427924;
  public static final int ID_2131427925 = 2131427925;
  public static final int ID_2131427927 = 2131427927;
  public static final int ID_2131427928 = 2131427928;
  public static final int ID_2131427929 = 2131427929;
  public static final int ID_2131427930 = 2131427930;
  public static final int ID_2131427931 = 2131427931;
  public static final int ID_2131427932 = 2131427932;
  public static final int ID_2131427933 = 2131427933;
  public static final int ID_2131427934 = 2131427934;
  public static final int ID_2131427937 = 2131427937;
  public static final int ID_2131427938 = 2131427938;
  /**
   * 2131427995 and 2131428000 to 2131428003 sit just below the first run's 2131428004.
   */
  public static final int ID_2131427995 = 2131427995;
  public static final int ID_2131428000 = 2131428000;
  public static final int ID_2131428001 = 2131428001;
  public static final int ID_2131428002 = 2131428002;
  public static final int ID_2131428003 = 2131428003;
  /**
   * Fills the first run's gap between 2131428052 and 2131428093, ending at 2131428092, one below
   * where that run resumes.
   */
  public static final int ID_2131428056 = 2131428056;
  public static final int ID_2131428058 = 2131428058;
  public static final int ID_2131428060 = 2131428060;
  public static final int ID_2131428061 = 2131428061;
  public static final int ID_2131428062 = 2131428062;
  public static final int ID_2131428064 = 2131428064;
  public static final int ID_2131428070 = 2131428070;
  public static final int ID_2131428071 = 2131428071;
  public static final int ID_2131428072 = 2131428072;
  public static final int ID_2131428073 = 2131428073;
  public static final int ID_2131428074 = 2131428074;
  public static final int ID_2131428076 = 2131428076;
  public static final int ID_2131428077 = 2131428077;
  public static final int ID_2131428078 = 2131428078;
  public static final int ID_2131428079 = 2131428079;
  public static final int ID_2131428080 = 2131428080;
  public static final int ID_2131428081 = 2131428081;
  public static final int ID_2131428084 = 2131428084;
  public static final int ID_2131428085 = 2131428085;
  public static final int ID_2131428086 = 2131428086;
  public static final int ID_2131428087 = 2131428087;
  public static final int ID_2131428088 = 2131428088;
  public static final int ID_2131428089 = 2131428089;
  public static final int ID_2131428090 = 2131428090;
  public static final int ID_2131428091 = 2131428091;
  public static final int ID_2131428092 = 2131428092;
  /**
   * Picks up right after the first run's 2131428319. From 2131428320 to 2131428339, only
   * 2131428323 is left out.
   */
  public static final int ID_2131428320 = 2131428320;
  public static final int ID_2131428321 = 2131428321;
  public static final int ID_2131428322 = 2131428322;
  public static final int ID_2131428324 = 2131428324;
  public static final int ID_2131428325 = 2131428325;
  public static final int ID_2131428326 = 2131428326;
  public static final int ID_2131428327 = 2131428327;
  public static final int ID_2131428328 = 2131428328;
  public static final int ID_2131428329 = 2131428329;
  public static final int ID_2131428330 = 2131428330;
  public static final int ID_2131428331 = 2131428331;
  public static final int ID_2131428332 = 2131428332;
  public static final int ID_2131428333 = 2131428333;
  public static final int ID_2131428334 = 2131428334;
  public static final int ID_2131428335 = 2131428335;
  public static final int ID_2131428336 = 2131428336;
  public static final int ID_2131428337 = 2131428337;
  public static final int ID_2131428338 = 2131428338;
  public static final int ID_2131428339 = 2131428339;
  /**
   * 2131428349 to 2131428355 run unbroken and end one below the first run's 2131428356.
   */
  public static final int ID_2131428349 = 2131428349;
  public static final int ID_2131428350 = 2131428350;
  public static final int ID_2131428351 = 2131428351;
  public static final int ID_2131428352 = 2131428352;
  public static final int ID_2131428353 = 2131428353;
  public static final int ID_2131428354 = 2131428354;
  public static final int ID_2131428355 = 2131428355;
  /**
   * Fills values between the first run's 2131428554 and 2131428626, from 2131428557 to 2131428622.
   */
  public static final int ID_2131428557 = 2131428557;
  public static final int ID_2131428570 = 2131428570;
  public static final int ID_2131428588 = 2131428588;
  public static final int ID_2131428590 = 2131428590;
  public static final int ID_2131428597 = 2131428597;
  public static final int ID_2131428599 = 2131428599;
  public static final int ID_2131428600 = 2131428600;
  public static final int ID_2131428601 = 2131428601;
  public static final int ID_2131428602 = 2131428602;
  public static final int ID_2131428603 = 2131428603;
  public static final int ID_2131428604 = 2131428604;
  public static final int ID_2131428606 = 2131428606;
  public static final int ID_2131428607 = 2131428607;
  public static final int ID_2131428608 = 2131428608;
  public static final int ID_2131428609 = 2131428609;
  public static final int ID_2131428610 = 2131428610;
  public static final int ID_2131428611 = 2131428611;
  public static final int ID_2131428612 = 2131428612;
  public static final int ID_2131428613 = 2131428613;
  public static final int ID_2131428614 = 2131428614;
  public static final int ID_2131428615 = 2131428615;
  public static final int ID_2131428617 = 2131428617;
  public static final int ID_2131428619 = 2131428619;
  public static final int ID_2131428620 = 2131428620;
  public static final int ID_2131428621 = 2131428621;
  public static final int ID_2131428622 = 2131428622;
  /**
   * Continues above the first run's highest value, 2131428666, starting at 2131428667.
   */
  public static final int ID_2131428667 = 2131428667;
  public static final int ID_2131428668 = 2131428668;
  public static final int ID_2131428672 = 2131428672;
  public static final int ID_2131428674 = 2131428674;
  public static final int ID_2131428676 = 2131428676;
  public static final int ID_2131428681 = 2131428681;
  public static final int ID_2131428683 = 2131428683;
  public static final int ID_2131428684 = 2131428684;
  public static final int ID_2131428685 = 2131428685;
  public static final int ID_2131428687 = 2131428687;
  public static final int ID_2131428688 = 2131428688;
  public static final int ID_2131428689 = 2131428689;
  public static final int ID_2131428690 = 2131428690;
  public static final int ID_2131428692 = 2131428692;
  public static final int ID_2131428697 = 2131428697;
  public static final int ID_2131428698 = 2131428698;
  public static final int ID_2131428700 = 2131428700;
  public static final int ID_2131428714 = 2131428714;
  public static final int ID_2131428727 = 2131428727;
  public static final int ID_2131428732 = 2131428732;
  public static final int ID_2131428736 = 2131428736;
  /**
   * Highest literal in the class. At 2131428746 it is well below Java's int maximum of 2147483647,
   * so every literal here compiles as an int.
   */
  public static final int ID_2131428746 = 2131428746;


  // Named view ids, each equal to its R.id.
  public static final int btn_negative = com.p2p.deviptvp2p.R.id.btn_negative;
  /**
   * From here each value is read from an R.id field rather than written as a literal, so it
   * follows whatever id the resource build assigns. A switch case label accepts one of these only
   * if the R.id field it reads is itself a constant.
   */
  public static final int btn_positive = com.p2p.deviptvp2p.R.id.btn_positive;
  public static final int et_url = com.p2p.deviptvp2p.R.id.et_url;
  public static final int et_password = com.p2p.deviptvp2p.R.id.et_password;
  public static final int tv_url_hint = com.p2p.deviptvp2p.R.id.tv_url_hint;
  public static final int text_input_layout = com.p2p.deviptvp2p.R.id.text_input_layout;
  /**
   * tv_title, iv_back and et_password here stand beside tvTitle, ivBack and etPassword below. Each
   * pair reads two different R.id fields and is two separate constants.
   */
  public static final int rl_root = com.p2p.deviptvp2p.R.id.rl_root;
  public static final int tv_title = com.p2p.deviptvp2p.R.id.tv_title;
  public static final int ll_add_player = com.p2p.deviptvp2p.R.id.ll_add_player;
  public static final int iv_back = com.p2p.deviptvp2p.R.id.iv_back;
  public static final int iv_add_player = com.p2p.deviptvp2p.R.id.iv_add_player;
  public static final int ll_xtream_only = com.p2p.deviptvp2p.R.id.ll_xtream_only;
  /**
   * The four spinner ids are read one-to-one from R.id fields of the same names.
   */
  public static final int spinner_live = com.p2p.deviptvp2p.R.id.spinner_live;
  public static final int spinner_movie = com.p2p.deviptvp2p.R.id.spinner_movie;
  public static final int spinner_series = com.p2p.deviptvp2p.R.id.spinner_series;
  public static final int spinner_catchUp = com.p2p.deviptvp2p.R.id.spinner_catchUp;
  /**
   * tvTitle is a separate constant from tv_title above. Use the one whose R.id name matches the
   * layout being inflated.
   */
  public static final int tvTitle = com.p2p.deviptvp2p.R.id.tvTitle;
  public static final int btnConnect = com.p2p.deviptvp2p.R.id.btnConnect;
  /**
   * ivBack is distinct from iv_back above, and from backIcon and backButton further down. Four
   * separate back-related ids exist here.
   */
  public static final int ivBack = com.p2p.deviptvp2p.R.id.ivBack;
  public static final int btnDisconnect = com.p2p.deviptvp2p.R.id.btnDisconnect;
  public static final int btnBrowse = com.p2p.deviptvp2p.R.id.btnBrowse;
  public static final int etPath = com.p2p.deviptvp2p.R.id.etPath;
  public static final int etUsername = com.p2p.deviptvp2p.R.id.etUsername;
  /**
   * etPassword reads a different R.id field from et_password above. The two may not be swapped
   * freely.
   */
  public static final int etPassword = com.p2p.deviptvp2p.R.id.etPassword;
  public static final int cbAutoConnect = com.p2p.deviptvp2p.R.id.cbAutoConnect;
  /**
   * rgPasswordType, llPassword and llUsername each map to R.id fields of the same name.
   */
  public static final int rgPasswordType = com.p2p.deviptvp2p.R.id.rgPasswordType;
  public static final int llPassword = com.p2p.deviptvp2p.R.id.llPassword;
  public static final int llUsername = com.p2p.deviptvp2p.R.id.llUsername;
  public static final int rippleBackground = com.p2p.deviptvp2p.R.id.rippleBackground;
  public static final int tvStatus = com.p2p.deviptvp2p.R.id.tvStatus;
  /**
   * rbYes and rbNo break the name-equals-R.id pattern. They read R.id.radio_yes and R.id.radio_no,
   * so a search of layouts must use those names.
   */
  public static final int rbYes = com.p2p.deviptvp2p.R.id.radio_yes;
  public static final int rbNo = com.p2p.deviptvp2p.R.id.radio_no;
  /**
   * playerView is a separate id from playerContainer further down.
   */
  public static final int playerView = com.p2p.deviptvp2p.R.id.playerView;
  /**
   * progressBar is distinct from progressView, bufferingProgress and loadingView below. Each reads
   * its own R.id field.
   */
  public static final int progressBar = com.p2p.deviptvp2p.R.id.progressBar;
  public static final int seekLayout = com.p2p.deviptvp2p.R.id.seekLayout;
  public static final int seekTimeText = com.p2p.deviptvp2p.R.id.seekTimeText;
  public static final int errorLayout = com.p2p.deviptvp2p.R.id.errorLayout;
  public static final int errorText = com.p2p.deviptvp2p.R.id.errorText;
  public static final int noDataLayout = com.p2p.deviptvp2p.R.id.noDataLayout;
  /**
   * recyclerView is its own id, separate from channelRecyclerView, epgRecyclerView and rv_menu.
   */
  public static final int recyclerView = com.p2p.deviptvp2p.R.id.recyclerView;
  public static final int categoryLayout = com.p2p.deviptvp2p.R.id.categoryLayout;
  public static final int searchIcon = com.p2p.deviptvp2p.R.id.searchIcon;
  /**
   * searchText also breaks the naming pattern and reads R.id.et_searchText. The constant name and
   * the layout name differ.
   */
  public static final int searchText = com.p2p.deviptvp2p.R.id.et_searchText;
  public static final int viewTypeIcon = com.p2p.deviptvp2p.R.id.viewTypeIcon;
  public static final int progressView = com.p2p.deviptvp2p.R.id.progressView;
  public static final int subtitleText = com.p2p.deviptvp2p.R.id.subtitleText;
  public static final int sortIcon = com.p2p.deviptvp2p.R.id.sortIcon;
  /**
   * backIcon is another back-related id, distinct from iv_back, ivBack and backButton.
   */
  public static final int backIcon = com.p2p.deviptvp2p.R.id.backIcon;
  public static final int bannerLayout = com.p2p.deviptvp2p.R.id.bannerLayout;
  /**
   * categoryTitle differs from categoryTitleText and categoryHeader further down.
   */
  public static final int categoryTitle = com.p2p.deviptvp2p.R.id.categoryTitle;
  public static final int emptyView = com.p2p.deviptvp2p.R.id.emptyView;
  /**
   * The old, new and confirm password ids are three fields separate from et_password and
   * etPassword.
   */
  public static final int et_old_password = com.p2p.deviptvp2p.R.id.et_old_password;
  public static final int et_new_password = com.p2p.deviptvp2p.R.id.et_new_password;
  public static final int et_confirm_password = com.p2p.deviptvp2p.R.id.et_confirm_password;
  public static final int tv_profile_name = com.p2p.deviptvp2p.R.id.tv_profile_name;
  public static final int tv_name = com.p2p.deviptvp2p.R.id.tv_name;
  public static final int tv_expiry_date = com.p2p.deviptvp2p.R.id.tv_expiry_date;
  public static final int iv_account_info = com.p2p.deviptvp2p.R.id.iv_account_info;
  public static final int tv_account_info_word = com.p2p.deviptvp2p.R.id.tv_account_info_word;
  public static final int tv_profile_label = com.p2p.deviptvp2p.R.id.tv_profile_label;
  public static final int rv_menu = com.p2p.deviptvp2p.R.id.rv_menu;
  /**
   * From backButton to zappingText the names run in alphabetical order, so a new id in this group
   * keeps that order when placed by name.
   */
  public static final int backButton = com.p2p.deviptvp2p.R.id.backButton;
  public static final int bufferingProgress = com.p2p.deviptvp2p.R.id.bufferingProgress;
  public static final int categoryHeader = com.p2p.deviptvp2p.R.id.categoryHeader;
  /**
   * categoryTitleText is separate from categoryTitle above, despite the similar name.
   */
  public static final int categoryTitleText = com.p2p.deviptvp2p.R.id.categoryTitleText;
  public static final int channelPanel = com.p2p.deviptvp2p.R.id.channelPanel;
  public static final int channelRecyclerView = com.p2p.deviptvp2p.R.id.channelRecyclerView;
  public static final int controllerOverlay = com.p2p.deviptvp2p.R.id.controllerOverlay;
  public static final int epgHintText = com.p2p.deviptvp2p.R.id.epgHintText;
  public static final int epgRecyclerView = com.p2p.deviptvp2p.R.id.epgRecyclerView;
  public static final int loadingView = com.p2p.deviptvp2p.R.id.loadingView;
  public static final int nextCategoryButton = com.p2p.deviptvp2p.R.id.nextCategoryButton;
  public static final int parentalControlButton = com.p2p.deviptvp2p.R.id.parentalControlButton;
  public static final int playerContainer = com.p2p.deviptvp2p.R.id.playerContainer;
  public static final int prevCategoryButton = com.p2p.deviptvp2p.R.id.prevCategoryButton;
  /**
   * statsDetailText, statsExtraText and statsText are three separate ids.
   */
  public static final int statsDetailText = com.p2p.deviptvp2p.R.id.statsDetailText;
  public static final int statsExtraText = com.p2p.deviptvp2p.R.id.statsExtraText;
  public static final int statsText = com.p2p.deviptvp2p.R.id.statsText;
  public static final int zappingLayout = com.p2p.deviptvp2p.R.id.zappingLayout;
  /**
   * Last named id. The class ends here with no methods or static initializer.
   */
  public static final int zappingText = com.p2p.deviptvp2p.R.id.zappingText;
}
