/*
 * Exposes static array helpers as forwarding methods: each call passes its arguments unchanged to
 * i_2 or j_2 and returns what they return, so all behaviour lives in those classes.
 */
package xa;

import java.util.List;

public final class f_2 extends j_2 {
   public static List c(Object[] array) {
      return i_2.c(array);
   }

   public static byte[] d(byte[] source, byte[] destination, int offset, int start, int end) {
      return i_2.d(source, destination, offset, start, end);
   }

   /**
    * The mask and marker arguments are forwarded exactly as given; this class fills in no defaults
    * for them.
    */
   public static byte[] f(byte[] source, byte[] destination, int offset, int start, int end, int mask, Object marker) {
      return i_2.f(source, destination, offset, start, end, mask, marker);
   }

   public static Object[] g(Object[] source, Object[] destination, int offset, int start, int end, int mask, Object marker) {
      return i_2.g(source, destination, offset, start, end, mask, marker);
   }

   public static byte[] h(byte[] array, int start, int end) {
      return i_2.h(array, start, end);
   }

   public static void i(Object[] array, Object element, int start, int end) {
      i_2.i(array, element, start, end);
   }

   public static void j(Object[] array, Object element, int start, int end, int mask, Object marker) {
      i_2.j(array, element, start, end, mask, marker);
   }

   public static byte[] k(byte[] array, byte element) {
      return i_2.k(array, element);
   }

   public static byte[] l(byte[] array, byte[] elements) {
      return i_2.l(array, elements);
   }

   /**
    * Written as j_2.p because f_2 extends j_2, and a same-signature static method here hides the
    * inherited one. An unqualified p(array) would resolve to this method and recurse until
    * StackOverflowError; the same holds for r, s, t and u.
    */
   public static int p(Object[] array) {
      return j_2.p(array);
   }

   public static char r(char[] array) {
      return j_2.r(array);
   }

   public static Object s(Object[] array) {
      return j_2.s(array);
   }

   public static List t(Object[] array) {
      return j_2.t(array);
   }

   public static List u(Object[] array) {
      return j_2.u(array);
   }
}
