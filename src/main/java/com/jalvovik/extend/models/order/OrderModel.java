/*
 * Holds an order as a Parcelable, carrying booking, payment and status fields. It also nests an
 * InvoiceModel that is written and read as its own parcelable. The parcel constructor must read
 * the fields in exactly the order writeToParcel writes them. The amount is a double and the three
 * statuses are ints, all defaulting to 0. The pay serial number is stored with setPayNum and read
 * back with getPayOrderNum; no getPayNum exists.
 */
package com.jalvovik.extend.models.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields shared by every kind of order. The Order*Model subclasses write their own fields after
 * these, so their parcel constructors call super(in) first.
 */
public class OrderModel implements Parcelable {

    private String orderId = "";
    private String orderNum = "";
    private String trackId = "";
    private String orderTime = "";
    /**
     * A double that travels through writeDouble/readDouble, so its binary value is kept exactly
     * across the parcel.
     */
    private double orderMoney = 0.0;
    private int status = 0;
    private int invoiceStatus = 0;
    private int evaluateStatus = 0;
    /**
     * Starts as an empty InvoiceModel, so getInvoice is non-null on a new order.
     */
    private InvoiceModel invoice = new InvoiceModel();
    private String bookUserId = "";
    private String bookPerson = "";
    private String bookPhone = "";
    private String payNum = "";//支付流水号
    private String payTime = "";
    private String payType = "";

    public OrderModel() {
    }

    /**
     * Sets only orderId; every other field keeps its default.
     */
    public OrderModel(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Reads must follow the order used in writeToParcel exactly. A mismatch shifts every value
     * after it, and because a double and ints sit among the strings, the later fields come back
     * wrong.
     */
    protected OrderModel(Parcel in) {
        orderId = in.readString();
        orderNum = in.readString();
        trackId = in.readString();
        orderTime = in.readString();
        orderMoney = in.readDouble();
        status = in.readInt();
        invoiceStatus = in.readInt();
        evaluateStatus = in.readInt();
        // InvoiceModel's class loader is passed so its CREATOR can be found. A null invoice
        // written out comes back as null.
        invoice = in.readParcelable(InvoiceModel.class.getClassLoader());
        bookUserId = in.readString();
        bookPerson = in.readString();
        bookPhone = in.readString();
        payNum = in.readString();
        payTime = in.readString();
        payType = in.readString();
    }

    /**
     * createFromParcel always builds a plain OrderModel. Rebuilding a subclass with its own fields
     * needs that subclass's CREATOR.
     */
    public static final Creator<OrderModel> CREATOR = new Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel in) {
            return new OrderModel(in);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(orderNum);
        dest.writeString(trackId);
        dest.writeString(orderTime);
        dest.writeDouble(orderMoney);
        dest.writeInt(status);
        dest.writeInt(invoiceStatus);
        dest.writeInt(evaluateStatus);
        // flags are passed on unchanged to the nested invoice.
        dest.writeParcelable(invoice, flags);
        dest.writeString(bookUserId);
        dest.writeString(bookPerson);
        dest.writeString(bookPhone);
        dest.writeString(payNum);
        dest.writeString(payTime);
        dest.writeString(payType);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public double getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(double orderMoney) {
        this.orderMoney = orderMoney;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(int invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public int getEvaluateStatus() {
        return evaluateStatus;
    }

    public void setEvaluateStatus(int evaluateStatus) {
        this.evaluateStatus = evaluateStatus;
    }

    public InvoiceModel getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceModel invoice) {
        this.invoice = invoice;
    }

    public void setBookUserId(String bookUserId) {
        this.bookUserId = bookUserId;
    }

    public String getBookPerson() {
        return bookPerson;
    }

    public void setBookPerson(String bookPerson) {
        this.bookPerson = bookPerson;
    }

    public String getBookPhone() {
        return bookPhone;
    }

    public void setBookPhone(String bookPhone) {
        this.bookPhone = bookPhone;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * The details store the pay number with setPayNum and show it with getPayOrderNum; both work
     * on payNum.
     */
    public void setPayNum(String payNum) {
        this.payNum = payNum;
    }

    public String getPayOrderNum() {
        return payNum;
    }

}
