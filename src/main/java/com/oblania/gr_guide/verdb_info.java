/*
 * Plain holder of five package-private string fields with no methods.
 */
package com.oblania.gr_guide;

class verdb_info {


    String empdb, stdb, alldbs,timetable,pics;
}
