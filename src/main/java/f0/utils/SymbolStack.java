/*
 * Keeps a stack of at most ten names pushed and popped in nesting order, and renders every entry
 * above the bottom one as a slash-separated path, so matchesPath can test the current position.
 */
package f0.utils;

public final class SymbolStack {
    private static final int SS_LEN = 10;
    private final String[] symbols = new String[SS_LEN];
    /**
     * -1 means empty; the counter keeps moving beyond the slots, so push and pop stay balanced
     * even past ten levels.
     */
    private int top = -1;

    @Override
    public final String toString() {
        return super.toString();
    }

    public final String getPath() {
        String path = null;
        // An empty stack or a depth over ten gives "", e.g. pushing "root", "a", "b" gives "a/b"
        // and "root" alone gives "".
        if (-1 < top && top < SS_LEN) {
            String[] ss = symbols;
            final int
                    top = this.top,
                    len = top + 1;
            if (ss != null) {
                StringBuilder b = new StringBuilder(100);
                // the bottom entry is not part of the path
                for (int i = 1; i < len; i++) {
                    if (1 < i) {
                        b.append("/");
                    }
                    b.append(ss[i]);
                }
                path = b.toString();
            }
        } else {
            path = "";
        }
        return path;
    }

    public final boolean matchesPath(String test) {
        return (test != null) && test.equals(getPath());
    }

    public final void pop() {
        // A level past the slots was never stored, so only the counter drops.
        if (-1 < top && top < SS_LEN) {
            symbols[top] = null;
        }
        top--;
    }

    public final void push(String sym) {
        top++;
        // Deeper than ten levels, the name is not stored and getPath returns "" until the stack is
        // popped back.
        if (-1 < top && top < SS_LEN) {
            symbols[top] = sym;
        }
    }
}
