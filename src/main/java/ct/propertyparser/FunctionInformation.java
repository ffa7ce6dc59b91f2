/*
 * Interface giving a function's C code, its result type as a CType, a fixed-point flag, and LSB
 * and offset values; CType pairs each constant with its C spelling.
 */
package ct.propertyparser;

import java.util.Arrays;

public interface FunctionInformation {

    public enum CType {
        UCHAR("unsigned char"),
        SCHAR("signed char"),
        CHAR("char"),
        SHORT("short"),
        USHORT("unsigned short"),
        INT("int"),
        UINT("unsigned int"),
        LONG("long"),
        ULONG("unsigned long"),
        LONG_LONG("long long"),
        ULONG_LONG("unsigned long long"),
        FLOAT("float"),
        DOUBLE("double"),
        LONG_DOUBLE("long double");

        private final String codeName;

        private CType(String codeName) {
            this.codeName = codeName;
        }

        public String getCodeName() {
            return codeName;
        }

        /**
         * Searches all constants in declaration order for an exact spelling match, so "unsigned
         * int" gives UINT; an unknown spelling makes get() throw NoSuchElementException, and a
         * null argument throws NullPointerException.
         */
        public static CType findTypeByCodeName(String codeName) {
            return Arrays.asList(values()).stream().filter(v -> codeName.equals(v.codeName)).findFirst().get();
        }


    }


    String getCCode();

    CType getCType();

    boolean isReturnValueFixedPoint();

    double getLSB();

    double getOffset();

}
