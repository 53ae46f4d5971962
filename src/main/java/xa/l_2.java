/*
 * Static facade for collection and iterable helpers: each method forwards its arguments unchanged
 * to v_2, m_2, n_2, o_2, r_2 or s_2 and returns their result, adding no checks or defaults.
 */
package xa;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public final class l_2 extends v_2 {
   /**
    * Written as v_2.A because l_2 extends v_2, and a same-signature static method here hides the
    * inherited one. An unqualified call would resolve to this method and recurse without end;
    * every other call into v_2 below is qualified for the same reason.
    */
   public static Object A(Iterable iterable) {
      return v_2.A(iterable);
   }

   public static List D(Iterable iterable) {
      return v_2.D(iterable);
   }

   public static List F(Collection collection) {
      return v_2.F(collection);
   }

   public static Set G(Iterable iterable) {
      return v_2.G(iterable);
   }

   public static List b(Object element) {
      return m_2.b(element);
   }

   public static int e(List list, Comparable element, int start, int end, int mask, Object marker) {
      return n_2.e(list, element, start, end, mask, marker);
   }

   public static List f() {
      return n_2.f();
   }

   public static int g(List list) {
      return n_2.g(list);
   }

   public static List h(Object... elements) {
      return n_2.h(elements);
   }

   /**
    * h, i and j share one varargs signature, so only their n_2 target tells them apart; choose
    * between them by that target, not by the argument list.
    */
   public static List i(Object... elements) {
      return n_2.i(elements);
   }

   public static List j(Object... elements) {
      return n_2.j(elements);
   }

   public static List k(List list) {
      return n_2.k(list);
   }

   public static void m() {
      n_2.m();
   }

   public static int n(Iterable iterable, int size) {
      return o_2.n(iterable, size);
   }

   public static void o(List list) {
      r_2.o(list);
   }

   public static void p(List list, Comparator comparator) {
      r_2.p(list, comparator);
   }

   public static boolean q(Collection collection, Iterable elements) {
      return s_2.q(collection, elements);
   }

   public static boolean r(Collection collection, Object[] elements) {
      return s_2.r(collection, elements);
   }

   /**
    * The return type comes from another package and is written in full because it is not imported.
    */
   public static ob.d_2 s(Iterable iterable) {
      return v_2.s(iterable);
   }

   public static Appendable u(Iterable iterable, Appendable appendable, CharSequence separator, CharSequence prefix,
         CharSequence postfix, int limit, CharSequence truncated, hb.l_2 transform, int mask, Object marker) {
      return v_2.u(iterable, appendable, separator, prefix, postfix, limit, truncated, transform, mask, marker);
   }

   /**
    * Takes the same arguments as u except the Appendable, keeping their order, and returns a
    * String instead of an Appendable.
    */
   public static String w(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix,
         int limit, CharSequence truncated, hb.l_2 transform, int mask, Object marker) {
      return v_2.w(iterable, separator, prefix, postfix, limit, truncated, transform, mask, marker);
   }

   public static Comparable x(Iterable iterable) {
      return v_2.x(iterable);
   }

   public static List y(Collection collection, Iterable elements) {
      return v_2.y(collection, elements);
   }

   public static List z(Collection collection, Object element) {
      return v_2.z(collection, element);
   }
}
