package com.lantelio.jintegra;

class ErrorMessages {
    static Class resourceClass;

    public static String stringField1205 = decodeString("");

    public static String stringField1206 = decodeString("");

    public static String stringField1209 = decodeString("");

    public static String stringField1210 = decodeString("");

    public static String stringField1211 = decodeString("");

    public static String stringField1212 = decodeString("");

    public static String stringField1213 = decodeString("");

    public static String stringField1214 = decodeString("");

    public static String stringField1216 = decodeString("");

    public static String stringField1217 = decodeString("");

    public static String stringField1218 = decodeString("");

    public static String stringField1219 = decodeString("");

    public static String stringField1220 = decodeString("");

    public static String stringField1221 = decodeString("");

    public static String stringField1222 = decodeString("");

    public static String stringField1223 = decodeString("");

    public static String stringField1225 = decodeString("");

    public static String stringField1226 = decodeString("");

    public static String stringField1228 = decodeString("");

    public static String stringField1229 = decodeString("");

    public static String stringField1230 = decodeString("");

    public static String stringField1231 = decodeString("");

    public static String stringField1232 = decodeString("");

    public static String stringField1233 = decodeString("");

    public static String stringField1234 = decodeString("");

    public static String stringField1235 = decodeString("");

    public static String stringField1236 = decodeString("");

    public static String stringField1237 = decodeString("");

    public static String stringField1238 = decodeString("");

    public static String stringField1239 = decodeString("");

    public static String stringField1240 = decodeString("");

    public static String stringField1241 = decodeString("");

    public static String stringField1242 = decodeString("");

    public static String stringField1243 = decodeString("");

    public static String stringField1244 = decodeString("");

    public static String stringField1245 = decodeString("");

    public static String stringField1300 = decodeString("");

    public static String stringField1301 = decodeString("");

    public static String stringField1302 = decodeString("");

    public static String stringField1303 = decodeString("");

    public static String stringField1304 = decodeString("");

    public static String stringField1305 = decodeString("");

    public static String stringField1306 = decodeString("");

    public static String stringField1307 = decodeString("");

    public static String stringField1308 = decodeString("");

    public static String stringField1309 = decodeString("");

    public static String stringField1310 = decodeString("");

    public static String stringField1311 = decodeString("");

    public static String stringField1312 = decodeString("");

    public static String stringField1313 = decodeString("");

    public static String stringField1314 = decodeString("");

    public static String stringField1315 = decodeString("");

    public static String stringField1316 = decodeString("");

    public static String stringField1317 = decodeString("");

    public static String stringField1318 = decodeString("");

    public static String stringField1319 = decodeString("");

    public static String stringField1320 = decodeString("");

    public static String stringField1321 = decodeString("");

    public static String stringField1322 = decodeString("");

    public static String stringField1323 = decodeString("");

    public static String stringField1324 = decodeString("");

    public static String stringField1325 = decodeString("");

    public static String stringField1326 = decodeString("");

    public static String stringField1327 = decodeString("");

    public static String stringField1328 = decodeString("");

    public static String stringField1329 = decodeString("");

    public static String stringField1330 = decodeString("");

    public static String stringField1331 = decodeString("");

    public static String stringField1332 = decodeString("");

    public static String stringField1333 = decodeString("");
}
