/*
 * Uploads a file or stream to an Azure Storage block blob by splitting the data into numbered
 * blocks, then committing the block list so the blob holds them as one object. uploadFile checks
 * that the file exists and wraps it in a buffered stream. uploadStream builds the blob from a SAS
 * URL, uploads the blocks, commits them and always closes the stream. Both methods log any failure
 * and return null. On success uploadStream returns the SAS URL it was given.
 */
package com.dalvoza.itbgp.upload;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.BlobRequestOptions;
import com.microsoft.azure.storage.blob.BlockEntry;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.m;
import com.dalvoza.common.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class LogFileUploader {
    @RequiresApi(api = Build.VERSION_CODES.O)
    public String uploadFile(File file, String name, String url){
        if(!file.exists()){
            return null;
        }
        try {
            // The stream is handed to uploadStream, which closes it in its finally block, so it is
            // not closed here.
            InputStream inputStream= new BufferedInputStream(new FileInputStream(file));
            return uploadStream(name,url,inputStream);
        } catch (Exception e) {
            Logger.warn("LogFileUploadByAzureManger",e.getMessage());
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public String uploadStream(String accountName, String accessSas, InputStream streamToUpload) {
        try {
            //create blob
            CloudBlockBlob blob = createBlob(accountName,accessSas);
            List<BlockEntry> ids = new ArrayList<>();
            // Each block id is the index zero-padded to five digits and then Base64-encoded, so
            // every id in one blob has the same length; index 0 becomes 00000 before encoding.
            int index = 0;
            // upload in 1 MB blocks while more than one block remains
            while (streamToUpload.available()>1048576) {
                String blockName = String.format("%05d",index);
                String encodedBlockId = Base64.getEncoder().encodeToString(blockName.getBytes());
                blob.uploadBlock(encodedBlockId, streamToUpload, 1024L * 1024, null, createUploadOptions(), null);
                ids.add(new BlockEntry(encodedBlockId));
                index++;
            }
            String blockName = String.format("%05d",index);
            String encodedBlockId = Base64.getEncoder().encodeToString(blockName.getBytes());
            // The remaining bytes, at most 1 MB, go into one final block. For example, a 2.5 MB
            // stream becomes blocks 00000 and 00001 of 1 MB each and block 00002 of 0.5 MB.
            blob.uploadBlock(encodedBlockId, streamToUpload, streamToUpload.available(), null, createUploadOptions(), null);
            ids.add(new BlockEntry(encodedBlockId));
            // Committing the ids in upload order is what makes the uploaded blocks readable as the
            // blob's content.
            blob.commitBlockList(ids);
        } catch (Exception e) {
            //error
            Logger.error("LogFileUploadByAzureManger",e.getMessage());
            return null;
        }  finally {
            if (streamToUpload!=null) {
                try {
                    streamToUpload.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return accessSas;
    }
    private CloudBlockBlob createBlob(String accountName , String accessSas) throws StorageException {
        //create blob: its credentials are the SAS token in the URL's query
        return new CloudBlockBlob(URI.create(accessSas));
    }

    private BlobRequestOptions createUploadOptions(){
        BlobRequestOptions uploadOptions = new BlobRequestOptions();
        m requestOptions = new m(20 * 1000, 3);
        uploadOptions.a(requestOptions);
        uploadOptions.c(2);
        uploadOptions.d(1024 * 1024);
        return uploadOptions;
    }
}
