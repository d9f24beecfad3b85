/*
 * Holds one directory listing as four strings (name, optional sign, address and phone), set once
 * by a constructor and read back through getters; being Serializable lets a list of them ride in
 * an Intent extra.
 */
package prima.appelenco.elencotelefonicoitaliano;

import java.io.Serializable;

/**
 * One listing of a result page. It travels to ListResult inside a Serializable extra.
 */
public class ListEntry implements Serializable {

    private String name;
    private String sign;
    private String address;
    private String phone;

    /**
     * A listing built without a sign keeps sign as null, and getSign returns that null as is.
     */
    public ListEntry(String name, String address, String phone) {
        this(name, null, address, phone);
    }

    public ListEntry(String name, String sign, String address, String phone) {
        this.name = name;
        this.sign = sign;
        this.address = address;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getSign() {
        return sign;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }
}
