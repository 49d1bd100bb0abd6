/*
 * Builds the province tree while a SAX parser streams the XML. startElement creates a model for
 * each province, city or district tag and attaches it to the latest open parent, held in
 * provinceModel and cityModel. End tags are not handled, so those fields change only when the next
 * element of that kind opens. A city must follow some province, and a district must follow some
 * city.
 */
package com.tools.classes.province;

import com.tools.classes.province.models.CityModel;
import com.tools.classes.province.models.DistrictModel;
import com.tools.classes.province.models.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for assets/province_data.xml, shaped as
 * &lt;root&gt;&lt;province name=".."&gt;&lt;city name=".."&gt;&lt;district name=".." zipcode=".."/&gt;
 * &lt;/city&gt;&lt;/province&gt;&lt;/root&gt;. Each element is added to its parent as it opens, so the
 * list keeps the file's order.
 */
public class XmlParserHandler extends DefaultHandler {
    private List<ProvinceModel> provinceList = new ArrayList<>();
    private ProvinceModel provinceModel;
    private CityModel cityModel;

    public List<ProvinceModel> getDataList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("province")) {
            provinceModel = new ProvinceModel();
            provinceModel.setName(attributes.getValue("name"));
            // Added at once; its cities are attached later through the same reference.
            provinceList.add(provinceModel);
        } else if (qName.equals("city")) {
            cityModel = new CityModel();
            cityModel.setName(attributes.getValue("name"));
            provinceModel.getCityList().add(cityModel);
        } else if (qName.equals("district")) {
            cityModel.getDistrictList().add(new DistrictModel(attributes.getValue("name"), attributes.getValue("zipcode")));
        }
    }
}
