// Stand-in for the U8SDK order of a payment (com.u8.sdk.PayParams).
package com.u8.sdk;

public class PayParams {
    private String orderID;
    private int price;
    private String extension;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        return "PayParams{orderID=" + orderID + ", price=" + price + ", extension=" + extension + "}";
    }
}
