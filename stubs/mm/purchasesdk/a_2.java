// Stand-in for the billing SDK: the purchase listener interface.
package mm.purchasesdk;

/** Results of the billing calls. */
@SuppressWarnings("rawtypes")
public interface a_2 {
    /** Order finished (102 or 104 = paid). */
    void a(int code);

    /** Query finished. */
    void a(int code, java.util.HashMap info);

    /** Init finished. */
    void b(int code);

    /** Unsubscribe finished. */
    void c(int code);
}
