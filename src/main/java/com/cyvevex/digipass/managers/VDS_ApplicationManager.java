/*
 * Runs Digipass operations over two byte arrays, the SV and the DV, which the constructor loads
 * from storage. Each operation checks the PIN through authenticatePin, calls the DP4Java API with
 * the in-memory state, and writes the DV back through saveDV. Failures from the PIN, FAD and
 * storage exceptions come back as VDS_ApplicationError codes rather than being thrown. One
 * VDS_PINManager is created lazily and shared across calls, and setSV and setDV drop it so the
 * next check rebuilds it. Until an SV is present, from storage, runActivate or setSV, each PIN
 * check fails with -34.
 */
package com.cyvevex.digipass.managers;

import com.cyvevex.digipass.api.DP4Java;
import com.cyvevex.digipass.api.DigipassOutput;
import com.cyvevex.digipass.managers.excxeption.VDS_FADException;
import com.cyvevex.digipass.managers.excxeption.VDS_PINException;
import com.cyvevex.digipass.managers.excxeption.VDS_StorageException;
import com.cyvevex.digipass.util.VDS_Utils;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * VDS_ApplicationManager
 * <p/>
 * Description:
 * Application Manager, manages Digipass operations
 */
public class VDS_ApplicationManager {

    private DP4Java digipassApi;

    private IVDS_Storage storage;
    private VDS_PINManager pinManager;
    private VDS_FADManager fadManager;
    /**
     * Loaded from the storage keys "sv" and "dv". Either can be null when nothing is stored, which
     * the is* checks and getTimeout treat as not set.
     */
    private byte[] svState;
    private byte[] dvState;

    public VDS_ApplicationManager(IVDS_Storage storage) {
        try {
            this.storage = storage;

            digipassApi = new DP4Java();
            fadManager = new VDS_FADManager();
            // Refreshes storage before the reads below. A storage failure here aborts construction
            // with IllegalStateException.
            this.storage.update();
            svState = this.storage.getBytes("sv");
            dvState = this.storage.getBytes("dv");
        } catch (VDS_StorageException e) {
            throw new IllegalStateException("Could not initialize application manager: " + e.getMessage());
        }
    }

    /**
     * Checks the PIN, then has the API generate a password from the SV, the DV, the optional
     * challenge, the PIN codeword and the time value. The DV is saved whatever the API returns,
     * and the output's code decides whether the output is kept.
     */
    public VDS_ApplicationError runAppli1(String strPIN, byte[] challenge, long timeValue) {
        try {

            byte[] codeword = authenticatePin(strPIN);

            DigipassOutput output = digipassApi.vdsGenPassword(svState, dvState, challenge, codeword, timeValue);

            // Saving here also stores the DV that the successful PIN check left only in memory.
            saveDV(dvState);

            return new VDS_ApplicationError(output);

        } catch (VDS_PINException e) {
            // A rejected PIN keeps the attempts-left count from the exception.
            return new VDS_ApplicationError(e.getErrorCode(), e.getAttemptsLeft());
        } catch (VDS_StorageException e) {
            return new VDS_ApplicationError(e.getErrorCode());
        }
    }

    public VDS_ApplicationError runAppli1(String strPIN, long timeValue) {
        // Same flow with a null challenge passed to the API.
        return runAppli1(strPIN, null, timeValue);
    }

    /**
     * Mirrors runAppli1 but calls vdsGenSignature, so the same PIN, saving and error rules apply.
     */
    public VDS_ApplicationError runAppli2(String strPIN, byte[] challenge, long timeValue) {
        try {

            byte[] codeword = authenticatePin(strPIN);


            DigipassOutput output = digipassApi.vdsGenSignature(svState, dvState, challenge, codeword, timeValue);

            saveDV(dvState);

            return new VDS_ApplicationError(output);

        } catch (VDS_PINException e) {
            return new VDS_ApplicationError(e.getErrorCode(), e.getAttemptsLeft());
        } catch (VDS_StorageException e) {
            return new VDS_ApplicationError(e.getErrorCode());
        }
    }

    /**
     * Run Activation parameters are insert in a hashtable
     *
     * @param appData a hashtable with the following parameters:
     * ["xfad"] : String XF-AD activation code
     * ["sv"]   : byte[] XSV
     * ["sns"]   : String SN
     * ["acode1"]   : String Activation Code 1
     * ["erc_dec2"] : String with ERC in Decimal2 to be check
     * ["acode2"]   : String Activation Code 2
     * ["erc_hex"]  : String ERC in Hex to be used in the activation
     * ["PIN"]  : String New PIN
     * ["oldPIN"]  : String Old PIN
     */
    public VDS_ApplicationError runActivate(Hashtable appData) {
        try {
            // Working copy of the first 56 DV bytes. The serial number and PIN change are applied
            // to it before the result replaces dvState.
            byte[] DigipassData = new byte[56];
            byte[] sv;

            // Activation needs a DV in memory and returns -35 without one.
            if (dvState == null) {
                return new VDS_ApplicationError(-35);
            } else {
                System.arraycopy(dvState, 0, DigipassData, 0, 56);
            }

            // Read before any writes, so an SV already stored takes precedence over the one in
            // appData for the SV check and the PIN manager.
            byte[] storedSV = storage.getBytes("sv");

            // With an XF-AD code, the FAD manager fills appData, including "sv". Otherwise the
            // caller must supply "sv" directly or get -2034.
            if (appData.containsKey("xfad")) {
                fadManager.getActivationData(appData);
                sv = (byte[]) appData.get("sv");
            } else {
                if ((appData.get("sv")) == null) {
                    return new VDS_ApplicationError(-2034);
                } else {
                    sv = (byte[]) appData.get("sv");
                }
            }

            // The decimal ERC is converted into appData["erc_hex"], which is validated here and
            // later passed to vdsActivate.
            if (appData.containsKey("erc_dec2")) {
                fadManager.getERCHexFromERCDec2(appData);
                String erchex = (String) appData.get("erc_hex");
                if (!digipassApi.isERCValid(erchex)) {
                    return new VDS_ApplicationError(-2009);
                }
            }

            // Serial input is the concatenation sns + acode1, plus acode2 when present; for
            // example, "ABC" + "123" gives "ABC123". It is passed with the working DV copy to
            // setDPSerNumb.
            String sn = (String) appData.get("sns");
            sn += (String) appData.get("acode1");
            if (appData.containsKey("acode2")) {
                sn += (String) appData.get("acode2");
            }

            digipassApi.setDPSerNumb(sn, DigipassData);

            // Fall back to the provided SV when none is stored yet
            if (storedSV == null) {
                storedSV = sv;
            }
            String hexSV = VDS_Utils.BytesToHexString(storedSV);
            // A negative SV check result is thrown as a VDS_FADException and returned as that code
            // by its catch block.
            int iSVResult = VDS_Utils.isSVCorrect(hexSV);

            if (iSVResult < 0) {
                throw new VDS_FADException(iSVResult);
            }

            String strNewPin = (String) appData.get("PIN");

            pinManager = new VDS_PINManager(digipassApi, strNewPin, storedSV, DigipassData);

            byte[] codeword = new byte[16];
            // Starts from the SV check result, so a positive value also ends activation below even
            // when no weak-PIN check runs.
            int iPINSecurityCode = iSVResult;

            // Byte 25 of the activation SV selects the weak-PIN check, which gets no old PIN
            // because none exists yet.
            if (sv[25] == 2) {
                // Weak PIN
                iPINSecurityCode = pinManager.weakPINControl(null, strNewPin);
            }

            if (iPINSecurityCode != 0) {
                return new VDS_ApplicationError(iPINSecurityCode);
            }

            // Bytes 50 to 53 of the working DV are kept before the PIN change so they can be put
            // back if vdsActivate fails.
            byte[] time = new byte[4];
            System.arraycopy(DigipassData, 50, time, 0, 4);

            int iResult = pinManager.setNewPIN((String) appData.get("oldPIN"), pinManager.getPIN(), codeword);

            if (iResult < 0) {
                // PIN-change errors are shifted into the 2000 range; for example, -9 becomes
                // -2009.
                return new VDS_ApplicationError(iResult - 2000);
            }

            byte[] newDV = pinManager.getDV();
            String erc = null;
            if (appData.containsKey("erc_hex")) {
                erc = (String) appData.get("erc_hex");
            }
            // erc stays null when no hex ERC was supplied or derived.
            iResult = digipassApi.vdsActivate(sv, sn, codeword, newDV, erc);
            if (iResult < 0) {
                System.arraycopy(time, 0, newDV, 50, 4);
            }

            pinManager.setDV(newDV);

            // Copies into the existing dvState array rather than replacing it, which needs newDV
            // to be no longer than dvState.
            System.arraycopy(newDV, 0, dvState, 0, newDV.length);

            // The activation SV becomes the in-memory SV only when none was loaded, copied into a
            // 56-byte array.
            if (svState == null) {
                svState = new byte[56];
                System.arraycopy(sv, 0, svState, 0, sv.length);
            }

            // An SV already in storage is never overwritten. The DV is always written and the
            // store flushed.
            if (storage.getBytes("sv") == null) {
                storage.setBytes("sv", svState);
            }

            storage.setBytes("dv", newDV);
            storage.write();


            // On API failure, the code is shifted like the PIN errors and byte 9 of the DV is
            // reported as attempts left.
            if (iResult < 0) {
                return new VDS_ApplicationError(iResult - 2000, dvState[9]);
            } else {
                return new VDS_ApplicationError(iResult);
            }

        } catch (VDS_PINException e) {
            // In this method, PIN failures report only the code, without attempts left.
            return new VDS_ApplicationError(e.getErrorCode());
        } catch (VDS_FADException e) {
            return new VDS_ApplicationError(e.getErrorCode());
        } catch (VDS_StorageException e) {
            return new VDS_ApplicationError(e.getErrorCode());
        }
    }

    /**
     * Both PINs are converted with DigitsToBytesLngIn0. The old PIN must authenticate first, and
     * its codeword goes to setNewPIN.
     */
    public VDS_ApplicationError runChangePIN(String strOldPIN, String strNewPIN) {

        byte[] byOldPINBCD = VDS_Utils.DigitsToBytesLngIn0(strOldPIN);
        byte[] byNewPINBCD = VDS_Utils.DigitsToBytesLngIn0(strNewPIN);

        try {

            byte[] codeword = authenticatePin(strOldPIN);

            if (pinManager == null) {
                pinManager = new VDS_PINManager(digipassApi, strOldPIN, svState, dvState);
            }


            int weakPINValue = 0;

            // The weak-PIN check follows byte 25 of the loaded SV and also receives the old PIN.
            if (svState[25] == 2) {
                // Weak PIN
                weakPINValue = pinManager.weakPINControl(strOldPIN, strNewPIN);
            }

            if (weakPINValue != 0) {
                return new VDS_ApplicationError(weakPINValue);
            }

            int result = pinManager.setNewPIN(byOldPINBCD, byNewPINBCD, codeword);

            // The DV is saved only on success. Otherwise this method leaves the DV from the PIN
            // check unsaved.
            if (result == 0) {
                saveDV(pinManager.getDV());
            }

            return new VDS_ApplicationError(result);

        } catch (VDS_PINException e) {
            return new VDS_ApplicationError(e.getErrorCode(), e.getAttemptsLeft());

        } catch (VDS_StorageException e) {
            return new VDS_ApplicationError(e.getErrorCode());
        }
    }


    public VDS_ApplicationError runDPInfo(String strPIN) {
        try {

            authenticatePin(strPIN);

            // After the PIN check, the other overload builds the info, and its saveDV also stores
            // the DV the check produced.
            return runDPInfo();

        } catch (VDS_PINException e) {
            return new VDS_ApplicationError(e.getErrorCode(), e.getAttemptsLeft());
        } catch (VDS_StorageException e) {
            return new VDS_ApplicationError(e.getErrorCode());
        }
    }

    public VDS_ApplicationError runDPInfo() {
        // List of information that will be returned
        try {
            // Collects the serial, a fixed version string and, per application, optional counter
            // and device time entries plus the codeword in hex.
            Hashtable info = new Hashtable();
            //Get SN
            info.put("serial", digipassApi.getDPSerNumb(svState, dvState));

            info.put("version", "4.21.0");

            byte[] sv = svState;

            // Bit 0x2000 of an application codeword enables its counter entry and 0x8000 the
            // device time entry; for example, 0xA000 sets both and is stored as "a000".
            long codeword1 = VDS_Utils.getCodewordAppi(sv, 1);
            boolean hasCounter1 = ((codeword1 & 0x2000) == 0x2000);
            boolean hasSignature1 = ((codeword1 & 0x8000) == 0x8000);

            // Application 1 entries appear only when SV byte 38 equals 1, application 2 entries
            // when SV byte 47 is nonzero. When both add device_time, the second value replaces the
            // first.
            if (svState[38] == 1) {
                if (hasCounter1) {
                    copyEntries(counterInfo(1), info);
                }
                if (hasSignature1) {
                    copyEntries(deviceTimeInfo(), info);
                }

                info.put("codeword1", Long.toString(codeword1, 16));
            }

            long codeword2 = VDS_Utils.getCodewordAppi(svState, 2);

            boolean hasCounter2 = ((codeword2 & 0x2000) == 0x2000);
            boolean hasSignature2 = ((codeword2 & 0x8000) == 0x8000);

            if (svState[47] != 0) {
                if (hasCounter2) {
                    copyEntries(counterInfo(2), info);
                }
                if (hasSignature2) {
                    copyEntries(deviceTimeInfo(), info);
                }

                info.put("codeword2", Long.toString(codeword2, 16));
            }

            // The info output has error code 0, so ae keeps the table.
            VDS_ApplicationError ae = new VDS_ApplicationError(new DigipassOutput(info));
            saveDV(dvState);

            return ae;
        } catch (VDS_StorageException e) {
            return new VDS_ApplicationError(e.getErrorCode());
        }
    }

    /**
     * Saves the DV the successful check left in memory. On a wrong PIN, authenticatePin has
     * already saved it.
     */
    public VDS_ApplicationError validatePIN(String strPIN) {
        try {
            authenticatePin(strPIN);
            saveDV(dvState);

            return new VDS_ApplicationError(VDS_ApplicationError.SUCCESS);
        } catch (VDS_PINException e) {
            return new VDS_ApplicationError(e.getErrorCode(), e.getAttemptsLeft());
        } catch (VDS_StorageException e) {
            return new VDS_ApplicationError(e.getErrorCode());
        }
    }

    public String getErrorMessage(int errorCode) {
        return digipassApi.vdsGetErrorText(errorCode);
    }

    /**
     * Copies every key into target, overwriting entries with equal keys.
     */
    private static void copyEntries(Hashtable source, Hashtable target) {
        Enumeration e = source.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            target.put(key, source.get(key));
        }
    }

    private static Hashtable deviceTimeInfo() {
        Hashtable info = new Hashtable();
        info.put("device_time", VDS_Utils.getFormattedGMTDateTime());
        return info;
    }

    /**
     * Any number other than 1 maps to the application 2 key. The value is read from the current
     * DV.
     */
    private Hashtable counterInfo(int applicationNumber) {
        Hashtable info = new Hashtable();
        String infoKey;
        if (applicationNumber == 1) {
            infoKey = "app1_counter";
        } else {
            infoKey = "app2_counter";
        }

        info.put(infoKey, VDS_Utils.getCounterDECValFromDV(dvState, applicationNumber));

        return info;
    }

    /**
     * Replaces the in-memory DV reference before writing, so later calls use the saved array.
     */
    private void saveDV(byte[] dVState) {
        this.dvState = dVState;
        storage.setBytes("dv", dvState);
        storage.write();
    }

    /**
     * Returns the 16-byte codeword that validPIN fills, which the generation and PIN change calls
     * consume.
     */
    private byte[] authenticatePin(String strPIN) throws VDS_PINException {
        VDS_ApplicationError error;
        if (svState == null) {
            throw new VDS_PINException(-34);
        }

        // Reuses the shared PIN manager and only sets the new PIN value, so its state carries over
        // between calls until setSV or setDV drop it.
        if (pinManager == null) {
            pinManager = new VDS_PINManager(digipassApi, strPIN, svState, dvState);
        }

        pinManager.setPINValue(strPIN);

        byte[] codeword = new byte[16];

        error = pinManager.validPIN(codeword);

        if (error.getErrorCode() != VDS_ApplicationError.SUCCESS) {
            // A failed check is stored at once, before the exception unwinds to the caller.
            saveDV(pinManager.getDV());
            throw new VDS_PINException(error.getErrorCode(), error.getAttemptsLeft());
        } else {
            // DV is only copied in memory here, not written to storage.
            dvState = pinManager.getDV();
        }

        return codeword;
    }

    /**
     * isHighSecurity
     * <p/>
     * Description:
     * Check the security level of the device
     *
     * @returns boolean - true if high security, false if low security
     */
    public boolean isHighSecurity() {
        return digipassApi.isHighSecurity(svState);
    }

    /**
     * Byte 1 of the DV is compared with 1 here, 0 in isNotActivated and 5 in isGenInvalidOTP. All
     * three return false without a DV.
     */
    public boolean isActivated() {
        if (dvState == null)
            return false;

        return (dvState[1] == 1);
    }

    public boolean isNotActivated() {
        if (dvState == null)
            return false;

        return (dvState[1] == 0);
    }

    public boolean isGenInvalidOTP() {
        if (dvState == null)
            return false;

        return (dvState[1] == 5);
    }

    /**
     * Bytes 2 to 8, the same seven bytes getSNS copies, count as present if any of them is
     * nonzero.
     */
    public boolean isSNsInDV() {

        if (dvState == null)
            return false;

        for (int i = 2; i <= 8; i++) {
            if (dvState[i] != 0x00) {
                return true;
            }
        }
        return false;
    }

    public int getPINMinLength() {
        // Byte 24 of the SV, read signed, which needs an SV loaded.
        return (svState[24]);
    }

    public void setSV(byte[] param) {
        svState = param;
        // Dropping the PIN manager makes the next PIN check build one from the new state.
        pinManager = null;
    }

    public void setDV(byte[] dV) {
        dvState = dV;
        pinManager = null;
    }

    public String getDPSerialNumber() {
        return digipassApi.getDPSerNumb(svState, dvState);
    }

    public byte[] getSNS() {
        byte[] sns = new byte[7];

        System.arraycopy(dvState, 2, sns, 0, 7);
        return sns;
    }

    /**
     * get the timeout value stored in the SV
     *
     * @return the timeout, or 0 if there is no SV
     */
    public int getTimeout() {
        if (svState == null) {
            return 0;
        } else {
            // The byte is read as unsigned, so values above 127 stay positive.
            return svState[28] & 0xFF;
        }
    }
}
