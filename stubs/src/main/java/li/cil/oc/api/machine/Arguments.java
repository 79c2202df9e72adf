// Stand-in host: OpenComputers' Arguments (see README).
package li.cil.oc.api.machine;

/** The arguments of a callback, counted from 0. */
public final class Arguments {
    private final Object[] values;

    /**
     * Unlike OpenComputers, where Arguments is an interface, this stub is a class built from a
     * copy of the given values; null gives no arguments.
     */
    public Arguments(Object... values) {
        this.values = values == null ? new Object[0] : values.clone();
    }

    public int count() {
        return values.length;
    }

    public String checkString(int index) {
        if (index < values.length && values[index] instanceof String s) return s;
        throw bad(index, "string");
    }

    public int checkInteger(int index) {
        if (index < values.length && values[index] instanceof Number n) return n.intValue();
        throw bad(index, "number");
    }

    private IllegalArgumentException bad(int index, String expected) {
        Object value = index < values.length ? values[index] : null;
        String got = index >= values.length ? "no value" : value == null ? "nil" : value instanceof Number ? "number"
                : value instanceof String ? "string" : value instanceof Boolean ? "boolean" : "userdata";
        return new IllegalArgumentException("bad argument #" + (index + 1) + " (" + expected + " expected, got " + got + ")");
    }
}
