import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Amounts on the table and in the buy-in and prize screens: a dollar amount is shown
 * with a space every three digits from 10 000 up.
 */
class MoneyTextTest {
    @Test
    void largeAmountsAreGroupedByThousands() {
        assertEquals("9999 $", Game2.formatAmount(9999));
        assertEquals("12 345 $", Game2.formatAmount(12345));
        assertEquals("1 234 567 $", Game2.formatAmount(1234567));
        assertEquals("-50000 $", Game2.formatAmount(-50000));
    }
}
