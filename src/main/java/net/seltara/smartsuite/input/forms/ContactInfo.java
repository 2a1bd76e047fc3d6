/*
 * Holds one set of contact details in private String fields that start null. Each setter stores
 * its argument as given, and no getters are declared here, so the values cannot be read back
 * through this class.
 */
package net.seltara.smartsuite.input.forms;

public class ContactInfo {
    private String contact;
    private String company;
    private String title;
    private String author;
    private String phone;
    private String fax;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String email;
    
    /**
     * Null and empty strings are stored without checks, as in every setter below.
     */
    public void setContact(String contact) {
        this.contact = contact;
    }
    
    public void setCompany(String company) {
        this.company = company;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setAuthor(String author) {
        this.author = author;
    }
    
    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    public void setFax(String fax) {
        this.fax = fax;
    }
    
    public void setAddress(String address) {
        this.address = address;
    }
    
    public void setCity(String city) {
        this.city = city;
    }
    
    public void setState(String state) {
        this.state = state;
    }
    
    public void setZip(String zip) {
        this.zip = zip;
    }
    
    /**
     * The email address gets no format check.
     */
    public void setEmail(String email) {
        this.email = email;
    }
}
