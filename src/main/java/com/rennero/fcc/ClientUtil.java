/*
 * Wraps the FCC text protocol as static calls that each return an FccResponse instead of throwing.
 * Every method sends one command through the single shared FccClient, checks the reply prefix for
 * an acknowledgement or NACK, and turns both protocol errors and FccClientException into an error
 * response. doConnect has to run before the others, because the client refuses commands until a
 * connection is open. getLastTx also parses the reply into a LastTxModel that travels on the
 * response.
 */
package com.rennero.fcc;

import com.rennero.fcc.FccClientException.ExceptionType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ClientUtil {

    /**
     * One connection is shared by every caller in the process, so a doConnect from any caller
     * replaces the socket that all other callers use.
     */
    private static FccClient client = new FccClient();

    public static FccResponse doConnect(String host, int port) {
        try {
            client.openConnection(host, port);

            return FccResponse.success("connected successfully");
        } catch (FccClientException fccClientexception) {
            return FccResponse.error(fccClientexception);
        }
    }

    public static FccResponse doLogin(String username, String password) {
        try {
            String cmd = "LOGN|" + username + "|" + password;
            String res = client.executeCommand(cmd);

            if (res.startsWith("LOGN|ACK")) {
                return FccResponse.success("login success");
            } else if (res.startsWith("LOGIN|NACK|")) {
                return FccResponse.error(res.substring(res.indexOf("LOGIN|NACK|") + 1));
            } else {
                // Any reply that is neither the acknowledgement nor the NACK form is passed back
                // whole as the error message.
                return FccResponse.error(res);
            }
        } catch (FccClientException exception) {
            return FccResponse.error(exception);
        }
    }

    public static FccResponse getPumpStatus() {
        try {
            String cmd = "STAT|0";
            String res = client.executeCommand(cmd);

            if (res.startsWith("STAT|NACK|")) {
                return FccResponse.error(res.substring(res.indexOf("STAT|NACK|") + 1));
            } else if (res.startsWith("STAT|")) {
                String out = "{";
                // The first element is the echoed "STAT" tag, so the loop starts at 1. Each later
                // element describes one pump as at least six comma-separated fields; e.g. reply
                // "STAT|1,2,1,10.5,20.0,1.9" yields the line "  { pump: 1,2,1,10.5,20.0,1.9} ".
                String[] parr = res.split("\\|");
                for (int i = 1; i < parr.length; i++) {
                    String pumpInfo = parr[i];
                    System.out.println("pumpInfo=" + pumpInfo);
                    String pumpDetails[] = pumpInfo.split(",");
                    String pumpNo = pumpDetails[0];
                    String pumpState = pumpDetails[1];
                    String activeNozzle = pumpDetails[2];
                    String volume = pumpDetails[3];
                    String amount = pumpDetails[4];
                    String price = pumpDetails[5];
                    out += "  { pump: " + pumpNo + "," + pumpState + "," + activeNozzle + "," + volume + "," + amount + "," + price + "} \n";
                }
                out += "}";
                return FccResponse.success(out);
            } else {
                return FccResponse.error(res);
            }
        } catch (FccClientException exception) {
            return FccResponse.error(exception);
        }
    }

    public static FccResponse getLastTx(String pumpNumber) {
        try {
            String cmd = "LTRX|" + pumpNumber;
            String res = client.executeCommand(cmd);
            if (res.startsWith("LTRX|NACK|")) {
                return FccResponse.error(res.substring(res.indexOf("LTRX|NACK|") + 1));
            } else if (res.startsWith("LTRX|")) {
                // substring(5) drops the five-character "LTRX|" prefix. The rest must hold at
                // least 13 comma-separated fields, read by position: 0 id, 1 timestamp, 3 pump, 4
                // nozzle, 5 grade, 6 volume, 7 amount, 9 price, 11 discount, 12 vehicle number.
                String[] details = res.substring(5).split(",");

                LastTxModel lastTxModel=new LastTxModel();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");//20251104185828
                Date txDate = null;
                Double volume = 0.0;
                Double amount = 0.0;
                Double price = 0.0;
                Double discount = 0.0;
                int pumpNo = 0;
                // Parse failures are rethrown as FccClientException, which the outer catch turns
                // into an error response, so callers never receive a partly filled model.
                try {
                    txDate = dateFormat.parse(details[1]);
                    volume = Double.parseDouble(details[6].toString());
                    amount = Double.parseDouble(details[7].toString());
                    price = Double.parseDouble(details[9].toString());
                    discount = Double.parseDouble(details[11].toString());
                    pumpNo = Integer.parseInt(details[3].toString());

                } catch (ParseException parseException) {
                    throw new FccClientException(ExceptionType.DATE_PARSE_EXCEPTION, "Problem in parsing the value: " + details[1] + " " + parseException.getMessage());
                } catch (NumberFormatException numberFormatException) {
                    throw new FccClientException(ExceptionType.NUMBER_FORMAT_EXCEPTION, "Problem in parsing the value: " + Arrays.toString(details) + " " + numberFormatException.getMessage());
                }
                lastTxModel.setTxId(details[0]);
                lastTxModel.setTxDate(txDate);
                lastTxModel.setPumpNo(pumpNo);
                lastTxModel.setVolume(volume);
                lastTxModel.setAmount(amount);
                lastTxModel.setPrice(price);
                lastTxModel.setDiscount(discount);
                lastTxModel.setVehicleNo(details[12]);
                lastTxModel.setGrade(details[5]);
                lastTxModel.setNozzle(details[4]);

                String out = "{ ltrx: " + lastTxModel + "}";
                System.out.println("lastTxModel=" + lastTxModel);
                // The parsed model rides on the response object; the message is only a fixed
                // status text.
                FccResponse fccResponse = FccResponse.success("success");
                fccResponse.setLastTxModel(lastTxModel);

                return fccResponse;
            } else {
                return FccResponse.error(res);
            }
        } catch (FccClientException exception) {
            return FccResponse.error(exception);
        }
    }

    /**
     * Sends cmd unchanged and reports the raw reply as success without looking for a NACK; only
     * transport failures produce an error.
     */
    public static FccResponse sendCommand(String cmd) {
        try {
            String res = client.executeCommand(cmd);
            return FccResponse.success(res);
        } catch (FccClientException exception) {
            return FccResponse.error(exception);
        }
    }

}
