package net.seltara.smartsuite.input;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Plain mutable record; systemPrivileges starts as an empty list rather than null, and every other
 * object field starts null.
 */
public class DocumentInfo {
    public String applicationId;
    public String domain;
    public Date tokenExpiry;
    public int roleId;
    public int id;
    public String token;
    public List<Integer> systemPrivileges = new ArrayList<Integer>();
    public int domainId;
    public long rolePermissions;
    public long domainPermissions;
    public String userName;

    public String errorMessage;

    public String errorMessageCode;
    public String errorCode;
    public String name;
}
