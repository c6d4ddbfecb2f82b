/*
 * Writes an Extension.xml for a SolutionExtensionDefinition, holding the base solution's name, the
 * extension class and a DSA signature over those two values. defineSolutionExtension fills a dom4j
 * tree and collects the same two values in a buffer. It then signs the buffer through sign with
 * the Base64 PKCS#8 key in PRIVATE_KEY and pretty-prints the tree as UTF-8 into the given
 * directory.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.extension.SolutionExtensionDefinition;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 方案扩展包定义器
 * 
 *
 */
public class SolutionExtensionDefinerV1Impl implements SolutionExtensionDefiner {
    
    private static Logger log = Logger.getLogger(SolutionExtensionDefinerV1Impl.class);
    
    private static final String KEY_ALGORITHM = "DSA";
    
    private static final String SIGNATURE_ALGORITHM = "DSA";
    
    /**
     * 私钥（Base64 编码的 PKCS8 DSA 私钥）
     */
    private static final String PRIVATE_KEY="YOUR_BASE64_DSA_PRIVATE_KEY";
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void defineSolutionExtension(String solutionExtensionDir, SolutionExtensionDefinition solutionExtension) {
        // A null solution definition fails here with a NullPointerException before anything is
        // written.
        log.info(String.format("为%s生成方案扩展包定义文件，所依赖方案版本为%s", 
                solutionExtension.getSolutionDefinition().getSolutionName(), 
                solutionExtension.getSolutionDefinition().getSolutionVersion()));
        
        Document doc = DocumentHelper.createDocument();
        // Holds the solution name followed directly by the extension class; this is the exact text
        // that is signed, so a verifier must join the same two values in this order with no
        // separator.
        StringBuilder itemsCache = new StringBuilder();
        
        Element root = DocumentHelper.createElement("solutionExtension");
        doc.setRootElement(root);
        
        Element solutionNameElement = root.addElement("solutionName");
        solutionNameElement.setText(solutionExtension.getSolutionDefinition().getSolutionName());
        itemsCache.append(solutionExtension.getSolutionDefinition().getSolutionName());
        
        Element solutionExtensionClassElement = root.addElement("solutionExtensionClass");
        solutionExtensionClassElement.setText(solutionExtension.getSolutionExtensionClass());
        itemsCache.append(solutionExtension.getSolutionExtensionClass());
        
        // 对以上各项拼接后的内容进行签名
        Element signature=root.addElement("signature");
        try {
            // Signing happens before the file is opened, so a key or algorithm error leaves any
            // existing Extension.xml untouched.
            signature.setText(sign(itemsCache.toString().getBytes("UTF-8"), PRIVATE_KEY));
        } catch (Exception e) {
            throw new ERPException("对方案扩展包定义文件进行数字签名时出现错误！", e);
        }
        
        try {
            // An existing Extension.xml is overwritten, and a missing directory makes the
            // FileOutputStream constructor throw, which is wrapped below.
            File solutionExtensionConfigFile = new File(
                    solutionExtensionDir + "/" + "Extension.xml");
            
            OutputFormat outputFormat = OutputFormat.createPrettyPrint();
            outputFormat.setEncoding("UTF-8");
            XMLWriter xmlWriter = new XMLWriter(new FileOutputStream(solutionExtensionConfigFile), outputFormat);
            try {
                xmlWriter.write(doc);
            } finally {
                // Closes the file also when writing fails.
                xmlWriter.close();
            }
        }catch (Exception e) {
            throw new ERPException("生成方案扩展包定义文件时出现错误！", e);
        }
    }
    
    
    /**
     * 用私钥对信息生成数字签名
     * @param data 待签名数据
     * @param privateKey 私钥
     * @return 签名
     * @throws Exception
     */
    private static String sign(byte[] data, String privateKey) throws Exception{
    	// Runs the same steps as the solution definer: MIME Base64 decode, PKCS#8 parse with
    	// KEY_ALGORITHM, then DSA signing. Checked exceptions go to the caller, which wraps them.
    	log.info("用私钥对信息进行数字签名");
        //解码由base64编码的私钥
        byte[] keyBytes=decryptBASE64(privateKey);
        
        //构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8KeySpec=new PKCS8EncodedKeySpec(keyBytes);
        
        //构造KeyFactory对象
        KeyFactory keyFactory=KeyFactory.getInstance(KEY_ALGORITHM);
        
        //取私钥对象
        PrivateKey priKey=keyFactory.generatePrivate(pkcs8KeySpec);
        
        //构造Signature对象
        Signature signature=Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(priKey);
        signature.update(data);

        return encryptBASE64(signature.sign());
    }
    
    private static String encryptBASE64(byte[] key) {
        // MIME encoding wraps lines at 76 characters with CRLF.
        String encode = Base64.getMimeEncoder().encodeToString(key);
        return encode;
    }
    
    
    private static byte[] decryptBASE64(String key) throws Exception {
        // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet in
        // the key text.
        byte[] buffer = Base64.getMimeDecoder().decode(key);
        return buffer;
    }
}
