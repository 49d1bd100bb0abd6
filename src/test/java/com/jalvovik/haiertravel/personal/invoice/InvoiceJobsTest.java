/*
 * Covers invoices from two sides: choosing one while booking a tour, and viewing the invoice link
 * of a paid camp order. The booking test reads the choice back from the booking screen's invoice
 * button. Its first child holds the label text, and its tag holds the chosen InvoiceModel, or null
 * when none is chosen. The paid-order test uses the recursive find helper to locate the WebView
 * inside the detail layout. It then checks that the WebView loaded the same URL that is shown on
 * screen and copied to the clipboard.
 */
package com.jalvovik.haiertravel.personal.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.order.InvoiceModel;
import com.jalvovik.haiertravel.line.LineBookActivity;
import com.jalvovik.haiertravel.line.LineDetailActivity;
import com.jalvovik.haiertravel.personal.PersonalSteps;
import com.jalvovik.haiertravel.personal.order.OrderBookActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderCampBookDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** P6: the invoice a booking asks for, and the invoice of a paid order: its link, preview and copy. */
@RunWith(AppTestRunner.class)
public class InvoiceJobsTest {

    private final Phone phone = new Phone();

    private String invoiceLabel() {
        // The label is the invoice button's first child; empty text means no invoice is chosen.
        return ((TextView) ((ViewGroup) phone.view("btn_invoice")).getChildAt(0)).getText().toString();
    }

    private InvoiceModel invoice() {
        // The tag is the chosen model, and it becomes null once no invoice is chosen.
        return (InvoiceModel) phone.view("btn_invoice").getTag();
    }

    @Test
    public void aBookingGetsNoPersonalOrCompanyInvoiceAndACompanyNeedsItsTaxNumber() {
        phone.home();
        HelperShared.setExit();
        // Polls at most 50 times, 100 ms apart (about five seconds), stopping as soon as btn_line
        // appears.
        for (int i = 0; i < 50 && phone.find("btn_line").isEmpty(); i++) {
            phone.waitFor(100);
        }
        phone.tap("btn_line");
        PersonalSteps.await(phone, () -> !PersonalSteps.texts(phone, "content_view", "txt_title").isEmpty());
        PersonalSteps.row(phone, "content_view", 0).performClick();
        phone.settle();
        // Waits until the detail page has set Boolean.TRUE as the submit button's tag.
        assertTrue(PersonalSteps.await(phone, () -> phone.top() instanceof LineDetailActivity && Boolean.TRUE.equals(phone.view("btn_submit").getTag())));
        phone.tap("btn_submit");
        // The first submit asks the guest to log in; after login, the second submit opens the
        // booking screen.
        phone.loginAs("13900000003", "rv2019");
        phone.tap("btn_submit");
        assertEquals(LineBookActivity.class, phone.top().getClass());
        // A new booking starts with an empty label, meaning no invoice.
        assertEquals("", invoiceLabel());

        phone.tap("btn_invoice");
        assertEquals(InvoiceChoiceActivity.class, phone.top().getClass());
        phone.tap("btn_tab3");
        phone.type("txt_name", "三亚示例旅游有限公司");
        phone.tap("btn_submit");
        assertEquals("请填写公司税号", phone.toast());
        // Without a tax number, the chooser shows a toast and stays open.
        assertEquals(InvoiceChoiceActivity.class, phone.top().getClass());
        phone.type("txt_code", "91460200MA5T000000");
        phone.tap("btn_submit");
        assertEquals(LineBookActivity.class, phone.top().getClass());
        assertEquals("公司", invoiceLabel());
        assertEquals("三亚示例旅游有限公司", invoice().getTitle());
        assertEquals("91460200MA5T000000", invoice().getTaxNo());
        // The form text is kept so it can be compared with what the chooser offers when reopened.
        String form = invoice().getFormGBK();

        phone.tap("btn_invoice");
        // the form offered reads as what the order records
        assertEquals(form, ((TextView) ((ViewGroup) phone.view("btn_chk2")).getChildAt(1)).getText().toString());
        // Reopening the chooser keeps the tax number entered earlier.
        assertEquals("91460200MA5T000000", phone.text("txt_code"));
        phone.tap("btn_tab2");
        phone.tap("btn_submit");
        assertEquals("个人", invoiceLabel());
        assertEquals("个人", invoice().getTitle());
        // Switching to a personal invoice drops the company tax number, leaving it empty.
        assertEquals("", invoice().getTaxNo());

        phone.tap("btn_invoice");
        phone.tap("btn_tab1");
        phone.tap("btn_submit");
        assertEquals("", invoiceLabel());
        // The first tab means no invoice, so the button's tag is cleared.
        assertNull(invoice());
    }

    @Test
    public void aPaidOrdersInvoiceLinkIsPreviewedAndCopied() {
        PersonalSteps.openEntry(phone, "btn_tab0", "13800000001", "123456");
        assertTrue(PersonalSteps.await(phone, () -> phone.top() instanceof OrderBookActivity
                && !PersonalSteps.texts(phone, "content_view", "txt_name").isEmpty()));
        PersonalSteps.rowWith(phone, "content_view", "txt_name", "大理洱海房车营地").performClick();
        phone.settle();
        assertTrue(PersonalSteps.await(phone, () -> phone.top() instanceof OrderCampBookDetailActivity && !phone.find("btn_invoice").isEmpty()));
        phone.tap("btn_invoice");
        assertEquals(InvoiceDetailActivity.class, phone.top().getClass());
        assertTrue(PersonalSteps.await(phone, () -> !phone.find("txt_url").isEmpty()));
        String url = phone.text("txt_url");
        // The URL must start with the rv.server system property and point at the invoice detail
        // path for an order id.
        assertTrue(url, url.startsWith(System.getProperty("rv.server")) && url.contains("/appDetail/invoice?orderId="));
        WebView web = (WebView) find(phone.view("layout"), WebView.class);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        phone.tap("btn_submit");
        ClipboardManager clip = (ClipboardManager) phone.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy notice is a view on screen, and after 2.1 seconds it is gone.
        assertEquals(1, phone.find("txt_toast").size());
        phone.waitFor(2100);
        assertTrue(phone.find("txt_toast").isEmpty());
    }

    /**
     * Depth-first search that returns the first view of the given type in child order. It checks
     * the root itself first and returns null if nothing matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
