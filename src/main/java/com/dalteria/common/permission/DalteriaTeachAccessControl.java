/*
 * An AccessControl with two checks. checkService hands the request parameters to SecurityChecker
 * and returns its code. checkLogin checks an admin name and password against the admin_user table
 * in two queries. The first reads the user's pass_rand value and appends it to the password. The
 * second counts rows whose name matches and whose user_password equals the MD5 of that string.
 */
package com.dalteria.common.permission;

import com.sun.org.glassfish.gmbal.Description;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import javax.sql.DataSource;

import org.bulldog.common.permission.AccessControl;
import org.bulldog.common.repository.DataSourceUtil;

public class DalteriaTeachAccessControl implements AccessControl {

    /**
     * Codes: 301 bad parameters, 302 request timed out, 303 check failed; SecurityChecker returns
     * 0 when all checks pass.
     */
    @Description("301参数错误,302请求超时,303验证错误")
    public int checkService(Map<String, String[]> stringMap) {
        return SecurityChecker.check(stringMap);
    }

    public boolean checkLogin(String username, String password) {
        DataSource dataSource = DataSourceUtil.getDataSource();
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        boolean pass = false;
        try {
            connection = dataSource.getConnection();
            PreparedStatement myStmt = connection.prepareStatement("select pass_rand from admin_user where user_name=?");
            myStmt.setString(1, username);
            resultSet = myStmt.executeQuery();
            String pass_s = password;
            // For an unknown user the password is hashed with nothing appended, and the count
            // query below then finds no matching row.
            if (resultSet.next()) {
                String pass_rand = resultSet.getString("pass_rand");
                pass_s = pass_s + pass_rand;
            }
            resultSet.close();
            myStmt.close();


            String sql = "select count(*) as c from admin_user where user_name=? and user_password=? ";
            preparedStatement = connection.prepareStatement(sql);

            preparedStatement.setString(1, username);
            // getBytes uses the platform default charset, so the stored hash must have been made
            // from the same bytes.
            preparedStatement.setString(2, MD5Util.getMD5(pass_s.getBytes()));
            resultSet = preparedStatement.executeQuery();
            // count(*) yields exactly one row; the loop reads it once and breaks, and any count of
            // 1 or more passes.
            while (resultSet.next()) {
                if (resultSet.getInt("c") >= 1) {
                    pass = true;
                } else {
                    pass = false;
                }
                break;
            }
        } catch (Exception e) {
            // Any SQL or connection failure leaves pass false, so an error reads as a failed
            // login.
            e.printStackTrace();
        } finally {
            // Close errors are swallowed so that the result already found is still returned.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {

            }
        }

        return pass;
    }

    /**
     * Standalone entry point that prints the MD5 of a fixed string; checkLogin does not use it.
     */
    public static void main(String[] args) {
        System.out.println(MD5Util.getMD5("111111123475".getBytes()));
    }
}
