/*
 * Stand-in for the native mediadecoder library that com.cydaria.OrangeFilter loads beside orangefilterjni: the
 * engine's own calls into it run in orangefilterjni.c, so it holds no function.
 */
