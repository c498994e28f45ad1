/*
 * The tests run in name order on one signed-up session and one credit menu, so each starts where
 * the last left off. test4 needs the card saved in test3 and checks the balance test3 reached.
 * Balances are in pence, so 100 shows as GBP 1.00.
 */
package frontend;

import static backend.Phone.*;
import static org.junit.Assert.*;

import backend.SmsServer;
import galviro.GalviRo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The credit menu: balance, price check and buying credit, and a reply the server could not give. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CreditTest {
    static final String ME = "447000000001";
    static CreditForm credit;

    /**
     * Runs once: starts the stub server and the MIDlet, signs up ME, then opens the credit menu
     * from the editor.
     */
    @BeforeClass
    public static void signedUp() throws Exception {
        start();
        signUp(ME);
        press(GalviRo.textEditorForm, GalviRo.textEditorForm.creditCommand);
        credit = GalviRo.creditForm;
        shows(credit);
    }

    /**
     * The rows used here are 0 for the balance, 1 to buy credit and 2 for a price check.
     */
    static void choose(int row) {
        credit.setSelectedIndex(row, true);
        press(credit, credit.okCommand);
    }

    static CreditPurchaseChoiceForm buy() throws Exception {
        choose(1);
        // The choice form appears once the server's request 7 reply has been turned into options.
        waitFor("the purchase choice", () -> current() instanceof CreditPurchaseChoiceForm);
        return GalviRo.crePurChoiceForm;
    }

    @Test
    public void test1_checksTheBalance() throws Exception {
        choose(0);
        assertEquals("Your balance is GBP 1.00", dismiss());
        shows(credit);
    }

    @Test
    public void test2_checksThePriceOfAnSms() throws Exception {
        choose(2);
        PriceCheckForm form = GalviRo.priceCheckForm;
        shows(form);
        // The number is typed with a 00 prefix, and the reply quotes it without one.
        form.mobileField.setString("00447000000002");
        press(form, form.submitCommand);
        assertEquals("The cost of sending SMS to 447000000002 is GBP 0.05", dismiss());
        press(form, form.backCommand);
        shows(credit);
    }

    @Test
    public void test3_buysCreditWithANewCardOnceBillingPays() throws Exception {
        CreditPurchaseChoiceForm choice = buy();
        assertEquals(3, choice.size()); // no saved card yet: new card, a gap, top-up by SMS
        choice.setSelectedIndex(2, true);
        press(choice, GalviRo.okButton);
        assertEquals("Text TOPUP and your PIN to 80010 to add 5.00 GBP", dismiss());
        // Row 0 of the same choice form opens the new-card form.
        choice.setSelectedIndex(0, true);
        press(choice, GalviRo.okButton);
        DirectCreditPurchaseForm form = GalviRo.dirPurForm;
        shows(form);

        // Each submit stops at the first bad field: a three-letter name, then a two-digit start
        // date, then no amount chosen.
        form.cardHolderName.setString("Ann");
        press(form, form.submitCommand);
        assertEquals("Card holder name should be at least 4 characters. Please retry.", dismiss());
        form.cardHolderName.setString("Ann Lee");
        form.cardNumber.setString("4111111111111111");
        form.expiryDate.setString("1230");
        form.startDate.setString("12");
        press(form, form.submitCommand);
        assertEquals("Card start date should be either 0 or 4 digits. Please retry.", dismiss());
        form.startDate.setString("");
        form.securityCode.setString("123");
        form.postCode.setString("AB1 2CD");
        press(form, form.submitCommand);
        assertEquals("Nothing selected to purchase.", dismiss());
        form.amountChoice.setSelectedIndex(2, true);
        form.virtualChoice.setSelectedIndex(1, true);
        // The total of 12 comes from the third amount choice and the second virtual-number choice.
        assertEquals(12, form.totalAmount());
        ((ChoiceGroup) form.get(form.size() - 1)).setSelectedIndex(0, true); // save this card

        // With SmsServer.paying false the stub declines the payment, the form stays up and the
        // balance stays at 100.
        press(form, form.submitCommand);
        assertEquals("Payment declined.", dismiss());
        shows(form);
        assertEquals(100, account(ME).balance);
        // The finally restores declining even when an assertion fails, so later tests see the
        // default.
        SmsServer.paying = true;
        try {
            press(form, form.submitCommand);
            assertTrue(dismiss().startsWith("Payment of 12 GBP accepted. Your new number is 4470"));
        } finally {
            SmsServer.paying = false;
        }
        // Success returns to the credit menu. The balance goes from 100 to 1100, and the account
        // gains one send-from number.
        shows(credit);
        assertEquals(1100, account(ME).balance);
        assertEquals(1, account(ME).sendFrom.size());
    }

    @Test
    public void test4_buysCreditWithTheSavedCard() throws Exception {
        // Row 1 reads "Saved card" only because test3 saved one.
        CreditPurchaseChoiceForm choice = buy();
        assertEquals("Saved card", choice.getString(1));
        choice.setSelectedIndex(1, true);
        press(choice, GalviRo.okButton);
        CreditPurchaseRegisteredCCForm form = GalviRo.purRegCCForm;
        shows(form);
        assertEquals("1111", form.cardChoice.getString(0));
        // A second form built with an extra entry at index 5 must still list card 1111 first, with
        // the same token.
        List<String> options = new ArrayList<>(Arrays.asList(CreditPurchaseChoiceForm.purchaseOptions));
        options.add(5, "a card with no token"); // skipped: the next card keeps its own token
        CreditPurchaseRegisteredCCForm other = new CreditPurchaseRegisteredCCForm(options.toArray(new String[0]));
        assertEquals("1111", other.cardChoice.getString(0));
        assertEquals(form.cardTokens[0], other.cardTokens[0]);
        form.amountChoice.setSelectedIndex(1, true);
        // A two-digit security code brings the three-digits alert and no payment.
        form.securityCodeField.setString("12");
        press(form, form.submitCommand);
        assertEquals("Security code should be 3 digits. Please retry.", dismiss());
        form.securityCodeField.setString("123");
        SmsServer.paying = true;
        try {
            press(form, form.submitCommand);
            assertEquals("Payment of 5 GBP accepted.", dismiss());
        } finally {
            SmsServer.paying = false;
        }
        // 1100 plus 5 GBP, which is 500 pence, gives 1600.
        assertEquals(1600, account(ME).balance);
    }

    @Test
    public void test5_aFailedReplyShowsTheInternalError() throws Exception {
        // The real session is kept here and put back in finally, whatever the assertion does.
        byte[] session = GalviRo.sessionID;
        GalviRo.sessionID = "unknown!".getBytes(); // the server answers -1
        try {
            choose(0);
            assertEquals(GalviRo.ERROR_INTL, dismiss());
        } finally {
            GalviRo.sessionID = session;
        }
        // After the alert, the credit menu is back.
        shows(credit);
    }
}
